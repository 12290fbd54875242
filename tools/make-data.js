// Builds the app's data from npm quran-json (CC-BY-4.0): assets db/Verses.txt,
// db/VerseIndices.txt, the text catalog (Files, FileLengths, FileCompletenesses) and
// target/texts/<Name>.txt.
// Usage (from the repo root): node tools/make-data.js [serverBase]
'use strict';
const fs = require('fs');
const path = require('path');
process.chdir(path.join(__dirname, '..'));

const base = (process.argv[2] || 'http://127.0.0.1:8090').replace(/\/+$/, '');
const src = 'node_modules/quran-json/dist/';
const assets = 'src/main/assets/';
const textDir = 'target/texts/';

// [code, name, file, field]; English is 28, the others count from 0, none is 57.
const texts = [
  [0, 'Arabic', 'quran.json', 'text'],
  [1, 'Transliteration', 'quran_transliteration.json', 'transliteration'],
  [2, 'Bengali', 'quran_bn.json', 'translation'],
  [3, 'Spanish', 'quran_es.json', 'translation'],
  [4, 'French', 'quran_fr.json', 'translation'],
  [5, 'Indonesian', 'quran_id.json', 'translation'],
  [6, 'Russian', 'quran_ru.json', 'translation'],
  [7, 'Swedish', 'quran_sv.json', 'translation'],
  [8, 'Turkish', 'quran_tr.json', 'translation'],
  [9, 'Urdu', 'quran_ur.json', 'translation'],
  [10, 'Chinese', 'quran_zh.json', 'translation'],
  [28, 'English', 'quran_en.json', 'translation'],
];

// First 1-based line of each letter's block in VerseIndices.txt (fixed in SearchEngine.java).
const starts = { a: 1, b: 5259, c: 7187, d: 8909, e: 10703, f: 11965, g: 14289, h: 14985,
  i: 16138, j: 17657, k: 18010, l: 18714, m: 20378, n: 22335, o: 23221, p: 23974, q: 25428,
  r: 25853, s: 27520, t: 30699, u: 33207, v: 33787, w: 34076, x: 37876, y: 37879, z: 39576 };
const END = 39723; // exclusive end of the z block

const outputs = [assets + 'db/Verses.txt', assets + 'db/VerseIndices.txt', assets + 'Files.txt',
  assets + 'FileLengths.txt', assets + 'FileCompletenesses.txt']
  .concat(texts.map(t => textDir + t[1] + '.txt'));

function mtime(f) { try { return fs.statSync(f).mtimeMs; } catch (e) { return -1; } }

const me = mtime(__filename);
const catalog = (() => { try { return fs.readFileSync(assets + 'Files.txt', 'utf8'); } catch (e) { return ''; } })();
if (outputs.every(f => mtime(f) > me) && catalog.includes('=' + base + '/texts/')) {
  console.log('make-data: outputs up to date');
  process.exit(0);
}

function write(f, s) {
  fs.mkdirSync(path.dirname(f), { recursive: true });
  fs.writeFileSync(f, s, 'utf8');
}

// One verse a line, joined with "\n", no trailing newline.
function lines(file, field) {
  const out = [];
  for (const ch of JSON.parse(fs.readFileSync(src + file, 'utf8')))
    for (const v of ch.verses) out.push(v[field].replace(/[\r\n]+/g, ' '));
  if (out.length !== 6236) throw new Error(file + ': ' + out.length + ' verses, expected 6236');
  return out;
}

// Same steps as the app applies to a query.
function words(s) {
  s = s.toLocaleLowerCase('en').replace(/[/|]/g, ' ')
    .replace(/[^\p{L}\p{N} \t\n\x0B\f\r]/gu, '')
    .normalize('NFD').replace(/\p{M}/gu, '').replace(/\p{Cc}/gu, '');
  return s.split(/[ \t\n\x0B\f\r]+/).filter(w => w);
}

const files = [], lengths = [], complete = [];
const verses = {};
for (const [code, name, file, field] of texts) {
  const v = verses[name] = lines(file, field);
  const body = v.join('\n');
  write(textDir + name + '.txt', body);
  files.push(code + '=' + base + '/texts/' + name + '.txt');
  lengths.push(code + '=' + Buffer.byteLength(body, 'utf8'));
  complete.push(code + '=true');
}
write(assets + 'db/Verses.txt', verses.English.join('\n'));
write(assets + 'Files.txt', files.join('\n') + '\n');
write(assets + 'FileLengths.txt', lengths.join('\n') + '\n');
write(assets + 'FileCompletenesses.txt', complete.join('\n') + '\n');

// Word index over English and transliteration; each letter's words must fit its block.
const index = new Map();
for (const name of ['English', 'Transliteration'])
  verses[name].forEach((t, i) => {
    for (const w of words(t)) {
      if (!/^[a-z]/.test(w)) continue;
      if (!index.has(w)) index.set(w, new Set());
      index.get(w).add(i);
    }
  });
const sorted = [...index.keys()].sort();
const letters = Object.keys(starts);
const bad = [];
const blocks = letters.map((c, k) => {
  const size = (k + 1 < letters.length ? starts[letters[k + 1]] : END) - starts[c];
  const ws = sorted.filter(w => w[0] === c);
  console.log('make-data: ' + c + ' ' + ws.length + '/' + size + ' lines');
  if (ws.length > size) bad.push(c + ': ' + ws.length + ' words, block holds ' + size + ' (over by ' + (ws.length - size) + ')');
  return ws;
});
if (bad.length) {
  console.error('make-data: letter blocks overflow:\n  ' + bad.join('\n  '));
  process.exit(1);
}
const out = [];
letters.forEach((c, k) => {
  while (out.length < starts[c] - 1) out.push('');
  for (const w of blocks[k]) out.push(w + '=' + [...index.get(w)].sort((x, y) => x - y).join(';'));
});
write(assets + 'db/VerseIndices.txt', out.join('\n') + '\n');
console.log('make-data: ' + sorted.length + ' words, ' + out.length + ' index lines');
