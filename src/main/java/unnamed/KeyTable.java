package unnamed;

/**
 * Tables for Vietnamese entry.
 */
final class KeyTable {
    // Each vowel, then its grave, acute, hook, tilde and dot forms.
    static final char[][] toneGroups = {
        "aàáảãạ".toCharArray(),
        "ăằắẳẵặ".toCharArray(),
        "âầấẩẫậ".toCharArray(),
        "eèéẻẽẹ".toCharArray(),
        "êềếểễệ".toCharArray(),
        "iìíỉĩị".toCharArray(),
        "oòóỏõọ".toCharArray(),
        "ôồốổỗộ".toCharArray(),
        "ơờớởỡợ".toCharArray(),
        "uùúủũụ".toCharArray(),
        "ưừứửữự".toCharArray(),
        "yỳýỷỹỵ".toCharArray()
    };

    // The keys of the five tones, in the order of toneGroups' columns.
    private static final String toneKeys = "fsrxj";

    // Pairs of a vowel and the one that w after it gives.
    private static final String hornKeys = "aăoơuư";

    // For 'a' to 'z', the letters that a repeated key cycles through.
    static final String[] letterVariants = {
        "aăâ", "b", "c", "dđ", "eê", "f", "g", "h", "i", "j", "k", "l", "m",
        "n", "oôơ", "p", "q", "r", "s", "t", "uư", "v", "w", "x", "y", "z"
    };

    // A key that merges with the character left of the cursor: combineBase[i] then combineKey[i]
    // give combineResult[i].
    static final char[] combineBase;
    static final char[] combineKey;
    static final char[] combineResult;

    // A key that undoes a merge: splitBase[i] then splitKey[i] give splitFirst[i], splitSecond[i].
    static final char[] splitBase;
    static final char[] splitKey;
    static final char[] splitFirst;
    static final char[] splitSecond;

    static {
        int tones = toneGroups.length * toneKeys.length();
        combineBase = new char[tones + hornKeys.length() / 2];
        combineKey = new char[combineBase.length];
        combineResult = new char[combineBase.length];
        splitBase = new char[tones];
        splitKey = new char[tones];
        splitFirst = new char[tones];
        // The key that is split off is the split key itself.
        splitSecond = splitKey;
        for (int row = 0; row < toneGroups.length; row++) {
            for (int tone = 0; tone < toneKeys.length(); tone++) {
                int i = row * toneKeys.length() + tone;
                // A vowel then a tone key gives the toned vowel; the same key again gives back
                // the vowel and the key.
                combineBase[i] = toneGroups[row][0];
                combineKey[i] = toneKeys.charAt(tone);
                combineResult[i] = toneGroups[row][tone + 1];
                splitBase[i] = combineResult[i];
                splitKey[i] = combineKey[i];
                splitFirst[i] = combineBase[i];
            }
        }
        for (int i = tones; i < combineBase.length; i++) {
            combineBase[i] = hornKeys.charAt(2 * (i - tones));
            combineKey[i] = 'w';
            combineResult[i] = hornKeys.charAt(2 * (i - tones) + 1);
        }
    }
}
