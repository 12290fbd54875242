/*
 * Answers word and phrase searches over verse text using an index asset whose lines map a word to
 * verse line numbers, grouped into blocks by the word's first letter. Each word is looked up by
 * scanning only its letter's block. The matching index lines become a sorted, de-duplicated list
 * of line numbers, which are read from the first text in QuranicTextList in one forward pass. Word
 * result sets are intersected within a phrase, phrases are united, and the final list is ordered
 * by verse index. The shared sigTerm flag is polled throughout so a running search can stop early
 * with an empty result.
 */
package info.meltanix.ayahseeker;

import android.content.Context;
import android.content.res.AssetManager;

import info.meltanix.core.essentials.DataEssentials;
import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentials;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class SearchEngine {

    /**
     * Labels indexed by section number minus one; readEntriesFromDB joins them into position
     * strings such as "2-Baqara : 255".
     */
    private static final String[] sectionNames = {"Fatiha", "Baqara", "Aal-e-Imran", "Nisa", "Maeda", "Anaam", "Araf", "Anfal", "Taubah",
            "Yunus", "Hud", "Yusuf", "Rad", "Ibrahim", "Hijr", "Nahl", "Isra", "Kahf", "Maryam", "Taha", "Anbiya", "Hajj", "Mumenoon", "Noor",
            "Furqan", "Shuara", "Naml", "Qasas", "Ankaboot", "Room", "Luqman", "Sajda", "Ahzab", "Saba", "Fatir", "Ya Seen", "Saaffat",
            "Sad", "Zumar", "Ghafir", "Fussilat", "Shura", "Zukhruf", "Dukhan", "Jathiya", "Ahqaf", "Muhammad", "Fath", "Hujraat", "Qaf",
            "Dhariyat", "Tur", "Najm", "Qamar", "Rahman", "Waqia", "Hadid", "Mujadila", "Hashr", "Mumtahina", "Saff", "Jumua", "Munafiqoon",
            "Taghabun", "Talaq", "Tahrim", "Mulk", "Qalam", "Haaqqa", "Maarij", "Nooh", "Jinn", "Muzzammil", "Muddathir", "Qiyama", "Insan",
            "Mursalat", "Naba", "Naziat", "Abasa", "Takwir", "Infitar", "Mutaffifin", "Inshiqaq", "Burooj", "Tariq", "Ala", "Ghashiya",
            "Fajr", "Balad", "Shams", "Layl", "Dhuha", "Inshirah", "Tin", "Alaq", "Qadr", "Bayyina", "Zalzala", "Adiyat", "Qaria", "Takathur",
            "Asr", "Humaza", "Fil", "Quraish", "Maun", "Kauther", "Kafiroon", "Nasr", "Masadd", "Ikhlas", "Falaq", "Nas"};
    // When set, running searches stop and return empty results
    protected static boolean sigTerm = false;

    /**
     * Wraps a single phrase so it takes the same path as a multi-phrase search.
     */
    public static ArrayList<SearchResult> searchPhrase(final String entry, final SearchModifier modifier, final Context context) {
        return searchPhrases(new String[]{entry}, modifier, context);
    }

    /**
     * Returns verses matching any of the phrases, where a verse matches a phrase only if it
     * matches every word of it. Results are de-duplicated in rawResult, whose set equality
     * compares by position, then sorted by index. An empty list comes back when sigTerm is seen at
     * any checkpoint.
     */
    public static ArrayList<SearchResult> searchPhrases(final String[] phrases,
                                                        final SearchModifier modifier, final Context context) {

        ArrayList<SearchResult> result = new ArrayList<SearchResult>();
        Set<SearchResult> rawResult = new HashSet<SearchResult>();
        if (!sigTerm) {
            for (int i = 0; i < phrases.length; i++) {
                if (sigTerm) {
                    return new ArrayList<SearchResult>();
                }
                String[] words = StringEssentials.splitWords(phrases[i]);
                ArrayList<Set<SearchResult>> entries = new ArrayList<Set<SearchResult>>();
                for (int j = 0; j < words.length; j++) {
                    if (sigTerm) {
                        return new ArrayList<SearchResult>();
                    }
                    Set<SearchResult> search = searchWord(words[j], modifier, context);
                    // The set is added before the empty check so that entries.get(j) refers to
                    // word j in the copy loop below.
                    entries.add(new HashSet<SearchResult>());
                    // A word with no match means the phrase cannot match, so entries is cleared
                    // and the phrase adds nothing. A null result, from a one-character word or an
                    // unhandled modifier, has the same effect.
                    if (search == null || search.isEmpty()) {
                        entries.clear();
                        break;
                    } else {
                        for (SearchResult v : search) {
                            if (sigTerm) {
                                return new ArrayList<SearchResult>();
                            }
                            entries.get(j).add(v);
                        }
                    }
                }
                // A phrase matches only verses that contain every one of its words
                Set<SearchResult> tobeadded;
                // A single word's set is taken as is. An empty entries list, from a failed word or
                // a phrase with no words, skips both branches.
                if (entries.size() == 1) {
                    rawResult.addAll(entries.get(0));
                } else if (entries.size() > 1) {
                    // Example: sets {A,B,C} and {B,C,D} for two words give {B,C}. Each further
                    // word narrows that set again.
                    tobeadded = DataEssentials.getIntersection(entries.get(0), entries.get(1));
                    if (entries.size() > 2) {
                        for (int h = 2; h < entries.size(); h++) {
                            if (sigTerm) {
                                return new ArrayList<SearchResult>();
                            }
                            tobeadded = DataEssentials.getIntersection(tobeadded, entries.get(h));
                        }
                    }
                    rawResult.addAll(tobeadded);
                }
            }
            result.addAll(rawResult);
            // Sorting uses SearchResult.compareTo, so the list follows ascending verse index.
            Collections.sort(result);
        }
        return result;
    }

    /**
     * Looks up one word, returning null for a null or one-character entry, when sigTerm is set, or
     * for any modifier other than the two handled here. For exact matching, the appended "=" makes
     * the prefix end where the word ends in a "word=indices" line, so "light=" matches "light=..."
     * but not "lightning=...".
     */
    private static Set<SearchResult> searchWord(final String entry, final SearchModifier modifier, final Context context) {
        Set<SearchResult> result = null;
        if (entry != null && entry.length() >= 2 && !sigTerm) {
            if (modifier.equals(SearchModifier.STARTS_WITH)) {
                result = getEntriesStartingWith(entry, context);
            } else if (modifier.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {
                result = getEntriesStartingWith(entry + "=", context);
            }
        }
        return result;
    }

    /**
     * Like getEntriesStartingWith, but collects index lines that contain the entry anywhere. A
     * null from entriesToSearchResults, as when sigTerm is set, becomes an empty set.
     */
    private static Set<SearchResult> getEntriesLike(final String entry, final Context context) {
        Set<SearchResult> result = new HashSet<SearchResult>();
        Set<SearchResult> temp = entriesToSearchResults(fetchLinesLike(entry, context), context);
        if (temp != null && !temp.isEmpty()) {
            result.addAll(temp);
        }
        return result;
    }

    /**
     * Parses every index after "=" on each line, drops repeats across lines and sorts the list
     * ascending, which is the order readEntriesFromDB needs. Returns null if sigTerm is set while
     * parsing.
     */
    private static Set<SearchResult> entriesToSearchResults(final ArrayList<String> entries, final Context context) {
        ArrayList<Integer> allIndices = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            if (sigTerm) {
                return null;
            }
            // Index lines have the form "word=index;index;..."
            String[] verseIndices = StringEssentials.splitStatement(entries.get(i), "=")[1].split(";");
            Integer[] indices = DataEssentials.toIntegerArray(verseIndices);
            for (int j = 0; j < indices.length; j++) {
                // Without this check a repeated index would stay pending in readEntriesFromDB
                // after its line had passed, and it would block every later index.
                if (!allIndices.contains(indices[j])) {
                    allIndices.add(indices[j]);
                }
            }
        }
        Collections.sort(allIndices);
        return readEntriesFromDB(allIndices, context);
    }

    /**
     * Collects results for index lines that begin with the entry. A null from
     * entriesToSearchResults becomes an empty set.
     */
    private static Set<SearchResult> getEntriesStartingWith(final String entry, final Context context) {
        Set<SearchResult> result = new HashSet<SearchResult>();
        Set<SearchResult> temp = entriesToSearchResults(fetchLinesStartingWith(entry, context), context);
        if (temp != null && !temp.isEmpty()) {
            result.addAll(temp);
        }
        return result;
    }

    private static ArrayList<String> fetchLinesLike(final String entry, final Context context) {
        ArrayList<String> results = new ArrayList<String>();

        String path = "db/VerseIndices.txt";
        InputStream in = null;
        InputStreamReader fin = null;
        BufferedReader br = null;

        try {

            in = context.getResources().getAssets().open(path, AssetManager.ACCESS_UNKNOWN);
            fin = new InputStreamReader(in);
            br = new BufferedReader(fin);
            int index = 1;
            char firstChar = entry.charAt(0);
            int startline = charToLineIndex(firstChar);
            int endline = charToNextLineIndex(firstChar);
            String strLine;
            if (startline != -1) {
                // Lines before the block are read and skipped, and reading stops once index
                // reaches endline.
                while ((strLine = br.readLine()) != null && index < endline) {
                    if (index >= startline) {
                        if (strLine.contains(entry)) {
                            results.add(strLine);
                        }
                    }
                    index++;
                }
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return results;
    }

    private static ArrayList<String> fetchLinesStartingWith(final String entry, final Context context) {
        ArrayList<String> results = new ArrayList<String>();

        String path = "db/VerseIndices.txt";
        InputStream in = null;
        InputStreamReader fin = null;
        BufferedReader br = null;

        try {

            in = context.getResources().getAssets().open(path, AssetManager.ACCESS_UNKNOWN);
            fin = new InputStreamReader(in);
            br = new BufferedReader(fin);
            int index = 1;
            char firstChar = entry.charAt(0);
            int startline = charToLineIndex(firstChar);
            int endline = charToNextLineIndex(firstChar);
            String strLine;
            if (startline != -1) {
                while ((strLine = br.readLine()) != null && index < endline) {
                    if (index >= startline) {
                        if (strLine.startsWith(entry)) {
                            results.add(strLine);
                        }
                    }
                    index++;
                }
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return results;
    }

    /**
     * Builds results from a single read of the text file, with indexCounter as the zero-based line
     * number. Only the next pending index is compared, so an unsorted list would skip any index
     * lower than one already passed. Returns null after logging if an IOException occurs.
     */
    protected static Set<SearchResult> readEntriesFromDB(final ArrayList<Integer> indices, final Context context) {
        Set<SearchResult> result = new HashSet<SearchResult>();
        FileInputStream fis = null;
        DataInputStream in = null;
        BufferedReader br = null;
        String strLine;
        int indexCounter = 0;
        int resultCounter = 0;
        try {

            fis = new FileInputStream(QuranicTextManager.getTextFile(QuranicTextList.getTextByOrder(0).getIdentifier().getID()));
            in = new DataInputStream(fis);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            // Indices are sorted, so one pass over the text collects all matching verses
            while ((strLine = br.readLine()) != null) {
                // Every requested verse has been found, so the rest of the file is not read.
                if (resultCounter >= indices.size()) {
                    break;
                }

                if (indices.get(resultCounter) == indexCounter) {
                    // The same zero-based index gives the verse's section and verse numbers. The
                    // section number is 1-based, hence the minus one into sectionNames.
                    QuranicVerse v = Quran.getVerse(indexCounter);
                    result.add(new SearchResult(strLine, v.getSectionNumber() + "-" + sectionNames[v.getSectionNumber() - 1] + " : " + v.getVerseNumber(), indexCounter));
                    resultCounter++;
                }
                indexCounter++;
            }
            br.close();
            return result;

        } catch (IOException e) {
            SystemEssentials.Logger.log(Level.WARNING, e);
        } finally {
            IOEssentials.closeQuietly(br);
            IOEssentials.closeQuietly(in);
            IOEssentials.closeQuietly(fis);
        }
        return null;
    }

    // Line where the section for the following letter begins, i.e. the end of this letter's section
    private static int charToNextLineIndex(final char id) {

        int index = -1;

        // Each letter returns the start of the next letter's block. For 'z' there is no next
        // letter, so a fixed end is used. Any other character gives -1.
        switch (id) {
            case 'a':
                index = charToLineIndex('b');
                break;
            case 'b':
                index = charToLineIndex('c');
                break;
            case 'c':
                index = charToLineIndex('d');
                break;
            case 'd':
                index = charToLineIndex('e');
                break;
            case 'e':
                index = charToLineIndex('f');
                break;
            case 'f':
                index = charToLineIndex('g');
                break;
            case 'g':
                index = charToLineIndex('h');
                break;
            case 'h':
                index = charToLineIndex('i');
                break;
            case 'i':
                index = charToLineIndex('j');
                break;
            case 'j':
                index = charToLineIndex('k');
                break;
            case 'k':
                index = charToLineIndex('l');
                break;
            case 'l':
                index = charToLineIndex('m');
                break;
            case 'm':
                index = charToLineIndex('n');
                break;
            case 'n':
                index = charToLineIndex('o');
                break;
            case 'o':
                index = charToLineIndex('p');
                break;
            case 'p':
                index = charToLineIndex('q');
                break;
            case 'q':
                index = charToLineIndex('r');
                break;
            case 'r':
                index = charToLineIndex('s');
                break;
            case 's':
                index = charToLineIndex('t');
                break;
            case 't':
                index = charToLineIndex('u');
                break;
            case 'u':
                index = charToLineIndex('v');
                break;
            case 'v':
                index = charToLineIndex('w');
                break;
            case 'w':
                index = charToLineIndex('x');
                break;
            case 'x':
                index = charToLineIndex('y');
                break;
            case 'y':
                index = charToLineIndex('z');
                break;
            case 'z':
                index = 39723;
                break;
        }

        return index;
    }

    // First line of the index file holding words that start with the given letter
    private static int charToLineIndex(final char id) {

        int index = -1;

        // Starts ascend from 'a' to 'z', so each block ends where the next letter's block begins.
        // Uppercase and other characters keep -1, which callers treat as no block.
        switch (id) {
            case 'a':
                index = 1;
                break;
            case 'b':
                index = 5259;
                break;
            case 'c':
                index = 7187;
                break;
            case 'd':
                index = 8909;
                break;
            case 'e':
                index = 10703;
                break;
            case 'f':
                index = 11965;
                break;
            case 'g':
                index = 14289;
                break;
            case 'h':
                index = 14985;
                break;
            case 'i':
                index = 16138;
                break;
            case 'j':
                index = 17657;
                break;
            case 'k':
                index = 18010;
                break;
            case 'l':
                index = 18714;
                break;
            case 'm':
                index = 20378;
                break;
            case 'n':
                index = 22335;
                break;
            case 'o':
                index = 23221;
                break;
            case 'p':
                index = 23974;
                break;
            case 'q':
                index = 25428;
                break;
            case 'r':
                index = 25853;
                break;
            case 's':
                index = 27520;
                break;
            case 't':
                index = 30699;
                break;
            case 'u':
                index = 33207;
                break;
            case 'v':
                index = 33787;
                break;
            case 'w':
                index = 34076;
                break;
            case 'x':
                index = 37876;
                break;
            case 'y':
                index = 37879;
                break;
            case 'z':
                index = 39576;
                break;
        }
        return index;
    }
}
