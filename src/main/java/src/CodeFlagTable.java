/*
 * Turns key codes into single-bit flags: toFlag looks the code up in row 0 of codeTable, and a
 * match at index k yields 1 << k, so the ten entries map to 1 through 512.
 */
package src;

public final class CodeFlagTable
{
    private static int[][] codeTable;
    private static int lastCode;
    
    static {
        CodeFlagTable.codeTable = new int[][] { { -1, -2, -3, -4, -6, -7, -5, -8, 42, 35 }, { -1, -2, -3, -4, -6, -7, -5, -8, 56, 51 }, { -1, -6, -2, -5, -21, -22, -20, 100, 42, 35 }, { -1, -2, -3, -4, -6, -7, -5, 100, 42, 35 }, { -1, -2, -3, -4, -21, -22, -5, 100, 42, 35 }, { -1, -2, -3, -4, -6, -7, -5, -8, 42, 35 }, { -1, -2, -3, -4, -6, -7, -5, -8, 42, 35 }, { -1, -2, -3, -4, -6, -7, -5, -8, 42, 35 } };
        CodeFlagTable.lastCode = 0;
    }
    
    /**
     * Tests row 0 in index order and returns on the first match; e.g. n = -6 sits at index 4 and
     * gives 16. A code not in row 0 comes back unchanged, so the result is a flag only for the ten
     * listed codes.
     */
    public static int toFlag(final int n) {
        if (n == CodeFlagTable.codeTable[0][0]) {
            return 1;
        }
        if (n == CodeFlagTable.codeTable[0][1]) {
            return 2;
        }
        if (n == CodeFlagTable.codeTable[0][2]) {
            return 4;
        }
        if (n == CodeFlagTable.codeTable[0][3]) {
            return 8;
        }
        if (n == CodeFlagTable.codeTable[0][4]) {
            return 16;
        }
        if (n == CodeFlagTable.codeTable[0][5]) {
            return 32;
        }
        if (n == CodeFlagTable.codeTable[0][6]) {
            return 64;
        }
        if (n == CodeFlagTable.codeTable[0][7]) {
            return 128;
        }
        if (n == CodeFlagTable.codeTable[0][8]) {
            return 256;
        }
        if (n == CodeFlagTable.codeTable[0][9]) {
            return 512;
        }
        return n;
    }
}
