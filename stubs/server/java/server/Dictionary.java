/*
 * Part of the replacement server for the app's API (stubs/server), not the real one: the small
 * dictionary that it loads from stubs/server/dictionary.txt (one line per Russian word:
 * ru|en|es|it|de|fr, alternatives split by ",", a leading "*" for a placeholder image).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Dictionary {

    static final List<String> LANGS = Arrays.asList("en", "es", "it", "de", "fr");
    /** Lines per "diff" level. */
    static final int BAND = 30;

    static final class Word {
        final int id;
        final String ru;
        final boolean image;
        /** Translations per language, in the order of LANGS; the first is the main one. */
        final String[][] tr = new String[5][];

        Word(int id, String line) {
            String[] f = line.split("\\|");
            this.id = id;
            this.image = f[0].startsWith("*");
            this.ru = image ? f[0].substring(1) : f[0];
            for (int i = 0; i < 5; i++) {
                tr[i] = f[i + 1].split(",");
            }
        }

        String main(String lang) {
            return tr[LANGS.indexOf(lang)][0];
        }
    }

    final List<Word> words = new ArrayList<>();

    Dictionary(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                words.add(new Word(words.size() + 1, line));
            }
        }
    }

    static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    static boolean isRussian(String s) {
        return s.matches("(?s).*[\\u0400-\\u04FF].*");
    }

    Word byId(int id) {
        return id >= 1 && id <= words.size() ? words.get(id - 1) : null;
    }

    /** Words whose Russian form is the text. */
    List<Word> findRu(String text) {
        List<Word> out = new ArrayList<>();
        for (Word w : words) {
            if (norm(w.ru).equals(norm(text))) out.add(w);
        }
        return out;
    }

    /** Words that have the text among their translations into lang. */
    List<Word> find(String lang, String text) {
        List<Word> out = new ArrayList<>();
        int l = LANGS.indexOf(lang);
        for (Word w : words) {
            for (String t : w.tr[l]) {
                if (norm(t).equals(norm(text))) {
                    out.add(w);
                    break;
                }
            }
        }
        return out;
    }

    /** Russian input gives the translations into lang, other input the Russian words. */
    Set<String> translate(String lang, String text, boolean fromRussian) {
        Set<String> out = new LinkedHashSet<>();
        for (Word w : fromRussian ? findRu(text) : find(lang, text)) {
            if (fromRussian) {
                out.addAll(Arrays.asList(w.tr[LANGS.indexOf(lang)]));
            } else {
                out.add(w.ru);
            }
        }
        return out;
    }
}
