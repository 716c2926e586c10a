/*
 * Builds a set of public string constants when the class is loaded, by XOR-decoding slices of one
 * shared char array. The static block fills the array and the long key first, and then each textNN
 * initializer calls decode with its own char key, length and start offset. Java runs static blocks
 * and field initializers in source order, so the block must stay above the textNN fields, or
 * decode would read a null array and a zero key.
 */
package com.dralatec.traceback.integration;

/**
 * Holds XOR-encoded strings that are decoded once when the class is loaded.
 */
public final class StringTable {

    /**
     * Source characters for every string. Each textNN reads its own slice of this array; for
     * example, text01 reads indexes 0 to 46 and text02 starts at 47.
     */
    private static char[] encodedChars;

    /**
     * Multiplied by each character's index inside decode, so the same source char decodes
     * differently depending on where it sits within its string.
     */
    private static long decodeKey;

    static {
        initDecodeData();
    }

    /**
     * Decodes length chars starting at encodedChars[offset]. The index i, the long key and the
     * per-string key are XORed into each char. The arithmetic runs in long, where i * decodeKey
     * may wrap, and the cast back to char keeps only the low 16 bits. At i = 0 the middle term is
     * zero, so the first char is simply encodedChars[offset] ^ key. When key is '\0' it has no
     * effect, and only the index-dependent term changes the char. An offset + length beyond the
     * array end throws ArrayIndexOutOfBoundsException during class initialization.
     */
    private static String decode(char key, int length, int offset) {
        char[] val = new char[length];
        for (int i = 0; i < length; i++) {
            val[i] = (char) (encodedChars[offset + i] ^ (i * decodeKey) ^ key);
        }
        return new String(val);
    }

    /**
     * Assigns the key and the array. It is called only from the static block, which runs before
     * any textNN initializer uses these fields.
     */
    private static void initDecodeData() {
        decodeKey = 318263185430593651l;
        encodedChars = new char[]{
        };
    }

    /**
     * intern() returns the pooled instance, so each constant shares identity with any equal
     * literal or interned string.
     */
    public static String text01 = decode('\ud13a', 47, 0).intern();
    public static String text02 = decode('\0', 48, 47).intern();
    public static String text03 = decode('\u2fba', 48, 95).intern();
    public static String text04 = decode('\0', 48, 143).intern();
    public static String text05 = decode('\u96e2', 48, 191).intern();
    public static String text06 = decode('\ud5c4', 50, 239).intern();
    public static String text07 = decode('\0', 58, 289).intern();
    public static String text08 = decode('\ucb34', 54, 347).intern();
    public static String text09 = decode('\0', 59, 401).intern();
    public static String text10 = decode('\u762f', 43, 460).intern();
    public static String text11 = decode('\0', 52, 503).intern();
    public static String text12 = decode('\0', 51, 555).intern();
    public static String text13 = decode('\0', 48, 606).intern();
    public static String text14 = decode('\u190d', 48, 654).intern();
    public static String text15 = decode('\0', 49, 702).intern();
    public static String text16 = decode('\0', 52, 751).intern();
    public static String text17 = decode('\uc582', 48, 803).intern();
    public static String text18 = decode('\u825d', 8, 851).intern();
    public static String text19 = decode('\u146a', 10, 859).intern();
    public static String text20 = decode('\0', 8, 869).intern();
    public static String text21 = decode('\0', 11, 877).intern();
    public static String text22 = decode('\ud425', 4, 888).intern();
    public static String text23 = decode('\0', 4, 892).intern();
    public static String text24 = decode('\u83e7', 2, 896).intern();
    public static String text25 = decode('\u4b3e', 3, 898).intern();
    public static String text26 = decode('\uae65', 13, 901).intern();
    public static String text27 = decode('\0', 13, 914).intern();
    public static String text28 = decode('\u3687', 9, 927).intern();
    public static String text29 = decode('\0', 8, 936).intern();
    public static String text30 = decode('\0', 7, 944).intern();
    public static String text31 = decode('\u49fe', 8, 951).intern();
    public static String text32 = decode('\u94b1', 6, 959).intern();
    public static String text33 = decode('\0', 6, 965).intern();
    public static String text34 = decode('\uf99e', 6, 971).intern();
    public static String text35 = decode('\uc2f6', 14, 977).intern();
    public static String text36 = decode('\u74be', 14, 991).intern();
    public static String text37 = decode('\0', 11, 1005).intern();
    public static String text38 = decode('\0', 2, 1016).intern();
    public static String text39 = decode('\u256c', 6, 1018).intern();
    public static String text40 = decode('\0', 6, 1024).intern();
    public static String text41 = decode('\u5b07', 8, 1030).intern();
    public static String text42 = decode('\uec49', 6, 1038).intern();
    public static String text43 = decode('\u94b1', 6, 1044).intern();
    public static String text44 = decode('\0', 5, 1050).intern();
    public static String text45 = decode('\u1b34', 5, 1055).intern();
    public static String text46 = decode('\0', 5, 1060).intern();
    public static String text47 = decode('\u9214', 5, 1065).intern();
    public static String text48 = decode('\u6c35', 9, 1070).intern();
    public static String text49 = decode('\ucb8b', 7, 1079).intern();
    public static String text50 = decode('\u1131', 6, 1086).intern();
    public static String text51 = decode('\uc2b8', 10, 1092).intern();
    public static String text52 = decode('\u8bb9', 23, 1102).intern();
    public static String text53 = decode('\0', 17, 1125).intern();
    public static String text54 = decode('\u4fd0', 23, 1142).intern();
    public static String text55 = decode('\0', 14, 1165).intern();
    public static String text56 = decode('\u8ce0', 15, 1179).intern();
    public static String text57 = decode('\uabe3', 17, 1194).intern();
    public static String text58 = decode('\ud261', 16, 1211).intern();
    public static String text59 = decode('\0', 14, 1227).intern();
    public static String text60 = decode('\0', 16, 1254).intern();
    public static String text61 = decode('\uf94a', 14, 1270).intern();
    public static String text62 = decode('\uf9e8', 16, 1284).intern();
    public static String text63 = decode('\0', 16, 1300).intern();
    public static String text64 = decode('\0', 18, 1352).intern();
    public static String text65 = decode('\ue37b', 18, 1370).intern();
    public static String text66 = decode('\0', 20, 1388).intern();
    public static String text67 = decode('\0', 22, 1408).intern();
    public static String text68 = decode('\0', 20, 1430).intern();
    public static String text69 = decode('\0', 19, 1450).intern();
}
