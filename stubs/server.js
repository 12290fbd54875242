// Stand-in for the maker's text and recitation download servers, for local testing.
// GET /texts/<Name>.txt serves target/texts/<Name>.txt (made by tools/make-data.js);
// GET /audio/<reciter>/<SSS><VVV>.wav serves a short generated tone for any existing verse.
// Port from STUB_PORT (default 8090), bound to 127.0.0.1.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const root = path.join(__dirname, '..');
const textDir = path.join(root, 'target', 'texts');
const counts = require(path.join(root, 'node_modules/quran-json/dist/quran.json'))
  .map(c => c.total_verses);

// 0.3 s, 8 kHz mono 16-bit PCM sine at 440 Hz.
function tone() {
  const rate = 8000, n = rate * 0.3, data = n * 2;
  const b = Buffer.alloc(44 + data);
  b.write('RIFF', 0); b.writeUInt32LE(36 + data, 4); b.write('WAVE', 8);
  b.write('fmt ', 12); b.writeUInt32LE(16, 16); b.writeUInt16LE(1, 20); b.writeUInt16LE(1, 22);
  b.writeUInt32LE(rate, 24); b.writeUInt32LE(rate * 2, 28); b.writeUInt16LE(2, 32);
  b.writeUInt16LE(16, 34); b.write('data', 36); b.writeUInt32LE(data, 40);
  for (let i = 0; i < n; i++)
    b.writeInt16LE(Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 44 + 2 * i);
  return b;
}
const wav = tone();

function send(res, code, type, body) {
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': body.length });
  res.end(body);
}

const server = http.createServer((req, res) => {
  const url = req.url.split('?')[0];
  let m;
  if (req.method === 'GET' && (m = /^\/texts\/([A-Za-z0-9_-]+\.txt)$/.exec(url))) {
    return fs.readFile(path.join(textDir, m[1]), (err, body) => {
      if (err) return send(res, 404, 'text/plain', Buffer.from('not found\n'));
      send(res, 200, 'text/plain; charset=utf-8', body);
    });
  }
  if (req.method === 'GET' && (m = /^\/audio\/[A-Za-z0-9_.-]+\/(\d{3})(\d{3})\.wav$/.exec(url))) {
    const s = +m[1], v = +m[2];
    if (s >= 1 && s <= counts.length && v >= 1 && v <= counts[s - 1])
      return send(res, 200, 'audio/wav', wav);
  }
  send(res, 404, 'text/plain', Buffer.from('not found\n'));
});

const port = +(process.env.STUB_PORT || 8090);
server.listen(port, '127.0.0.1', () => console.log('stub server on http://127.0.0.1:' + port));
