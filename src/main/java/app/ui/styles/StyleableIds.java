/*
 * Holds two kinds of fixed tables: int constants that name zero-based positions, and int arrays
 * whose entries sit in a set order, so code that reads an array by position can use a named
 * constant instead of a bare number. There is no logic here, only static final fields. Nothing in
 * the class ties a given index constant to a given array; that pairing is made wherever the two
 * are used together. An index constant stays correct only while the array it is applied to keeps
 * its length and order. The int constants and the arrays react differently to edits, as the
 * comments below describe.
 */
package app.ui.styles;

/** Styleable attribute arrays and the indices of the attributes inside them. */
public final class StyleableIds {
    /**
     * Each attrIdx value is a zero-based position, and a position p is only usable against an
     * array with more than p entries. For example, applying attrIdxA = 4 to the six-entry
     * attrGroupE gives its fifth entry, 0x7f0404a5, while applying it to the two-entry attrGroupF
     * throws ArrayIndexOutOfBoundsException. These are static final ints with constant
     * initialisers, so Java copies the literal into every class that reads them. A changed value
     * here therefore reaches a caller only after that caller is recompiled.
     */
    public static final int attrIdxA = 4;
    public static final int attrIdxA0 = 19;
    public static final int attrIdxA2 = 20;
    public static final int attrIdxA5 = 2;
    /**
     * With attrIdxB6 through attrIdxI6 (57 to 64), this is among the highest positions in the
     * class. An array read at 54 needs at least 55 entries, so the short arrays below cannot take
     * it; attrGroupA, with 29 entries, would throw. No constant in this run holds 55 or 56. Still,
     * if an array read with these constants gains an entry before position 57, each of attrIdxB6
     * to attrIdxI6 must move up by one to keep naming the same value.
     */
    public static final int attrIdxA6 = 54;
    public static final int attrIdxB = 5;
    public static final int attrIdxB0 = 20;
    /**
     * Many constants share a small value. attrIdxB1, attrIdxF1, attrIdxH1 and attrIdxM1 all hold
     * 0, for example. Equal values are not a clash, because each is only a position number and
     * means something only next to the array it is applied to. Renumbering one of them never
     * forces a change to the others that happen to hold the same number.
     */
    public static final int attrIdxB1 = 0;
    public static final int attrIdxB5 = 3;
    public static final int attrIdxB6 = 57;
    public static final int attrIdxC = 6;
    public static final int attrIdxC0 = 21;
    public static final int attrIdxC1 = 1;
    /**
     * Constants with the same suffix do not form one unbroken count. C2 through J2 cover 0 to 4,
     * with G2 and H2 repeating 1 and 2; K2 then jumps to 6, and P2 starts again at 0. Each value
     * is an independent literal and nothing keeps neighbouring constants consecutive. When an
     * array changes, every constant used with it has to be checked on its own.
     */
    public static final int attrIdxC2 = 0;
    public static final int attrIdxC5 = 4;
    public static final int attrIdxC6 = 58;
    public static final int attrIdxD = 7;
    public static final int attrIdxD0 = 22;
    public static final int attrIdxD2 = 1;
    /**
     * In the run with suffix 4, D4, E4 and F4 hold 0 to 2. H4 starts again at 1 and the values
     * climb one at a time up to attrIdxZ4 = 19, after which attrIdxLa4 drops back to 1. A drop
     * like this is where a new count begins, so a shift in one array's entries moves only the
     * constants whose run that array follows.
     */
    public static final int attrIdxD4 = 0;
    public static final int attrIdxD5 = 5;
    public static final int attrIdxD6 = 59;
    public static final int attrIdxE = 8;
    public static final int attrIdxE0 = 23;
    public static final int attrIdxE2 = 2;
    public static final int attrIdxE4 = 1;
    public static final int attrIdxE5 = 6;
    public static final int attrIdxE6 = 60;
    public static final int attrIdxF = 9;
    public static final int attrIdxF0 = 24;
    public static final int attrIdxF1 = 0;
    public static final int attrIdxF4 = 2;
    public static final int attrIdxF5 = 7;
    public static final int attrIdxF6 = 61;
    public static final int attrIdxG = 10;
    public static final int attrIdxG0 = 25;
    public static final int attrIdxG2 = 1;
    public static final int attrIdxG5 = 8;
    public static final int attrIdxG6 = 62;
    public static final int attrIdxH = 11;
    public static final int attrIdxH0 = 26;
    public static final int attrIdxH1 = 0;
    public static final int attrIdxH2 = 2;
    public static final int attrIdxH4 = 1;
    public static final int attrIdxH5 = 9;
    public static final int attrIdxH6 = 63;
    /**
     * The suffix-0 constants from attrIdxA0 = 19 upward climb by one through attrIdxS0 = 37.
     * Adding an entry to an array read with these positions anywhere at or below 19 moves all of
     * them, so the whole run must be raised together, not just the constant nearest the insertion.
     */
    public static final int attrIdxI0 = 27;
    public static final int attrIdxI1 = 1;
    public static final int attrIdxI2 = 3;
    public static final int attrIdxI4 = 2;
    public static final int attrIdxI5 = 10;
    public static final int attrIdxI6 = 64;
    public static final int attrIdxJ0 = 28;
    public static final int attrIdxJ2 = 4;
    public static final int attrIdxJ4 = 3;
    public static final int attrIdxJ5 = 11;
    public static final int attrIdxK0 = 29;
    public static final int attrIdxK2 = 6;
    public static final int attrIdxK4 = 4;
    public static final int attrIdxK5 = 12;
    /**
     * attrIdxK6 starts the suffix-6 values at 0, and L6 and M6 follow with 1 and 2. The next value
     * in that suffix is attrIdxLa6 = 28, so positions 3 to 27 have no name here. An entry can sit
     * at such a position without a constant, yet it still counts toward the positions of
     * everything after it.
     */
    public static final int attrIdxK6 = 0;
    public static final int attrIdxL0 = 30;
    public static final int attrIdxL2 = 7;
    public static final int attrIdxL4 = 5;
    public static final int attrIdxL5 = 13;
    public static final int attrIdxL6 = 1;
    public static final int attrIdxM = 0;
    public static final int attrIdxM0 = 31;
    public static final int attrIdxM1 = 0;
    public static final int attrIdxM2 = 8;
    public static final int attrIdxM4 = 6;
    public static final int attrIdxM5 = 14;
    public static final int attrIdxM6 = 2;
    public static final int attrIdxN = 1;
    public static final int attrIdxN0 = 32;
    public static final int attrIdxN1 = 1;
    public static final int attrIdxN2 = 9;
    public static final int attrIdxN4 = 7;
    public static final int attrIdxN5 = 15;
    public static final int attrIdxO = 2;
    public static final int attrIdxO0 = 33;
    public static final int attrIdxO1 = 2;
    public static final int attrIdxO4 = 8;
    public static final int attrIdxO5 = 16;
    public static final int attrIdxP = 3;
    public static final int attrIdxP0 = 34;
    public static final int attrIdxP2 = 0;
    public static final int attrIdxP4 = 9;
    public static final int attrIdxP5 = 17;
    public static final int attrIdxQ = 4;
    public static final int attrIdxQ0 = 35;
    public static final int attrIdxQ2 = 1;
    public static final int attrIdxQ3 = 0;
    public static final int attrIdxQ4 = 10;
    public static final int attrIdxQ5 = 18;
    public static final int attrIdxR = 5;
    public static final int attrIdxR0 = 36;
    public static final int attrIdxR2 = 2;
    public static final int attrIdxR4 = 11;
    public static final int attrIdxR5 = 19;
    public static final int attrIdxS = 6;
    public static final int attrIdxS0 = 37;
    public static final int attrIdxS2 = 3;
    public static final int attrIdxS4 = 12;
    public static final int attrIdxS5 = 20;
    public static final int attrIdxT = 7;
    /**
     * attrIdxS0 is 37 and this constant is 39, so 38 has no name in the run. Removing the entry at
     * 38 from an array read with these positions would still pull T0, U0 and V0 (39 to 41) down by
     * one each, even though no constant pointed at the removed slot.
     */
    public static final int attrIdxT0 = 39;
    public static final int attrIdxT2 = 4;
    public static final int attrIdxT4 = 13;
    public static final int attrIdxT5 = 21;
    public static final int attrIdxU = 8;
    public static final int attrIdxU0 = 40;
    public static final int attrIdxU2 = 5;
    public static final int attrIdxU4 = 14;
    public static final int attrIdxU5 = 22;
    public static final int attrIdxV = 9;
    public static final int attrIdxV0 = 41;
    public static final int attrIdxV2 = 6;
    public static final int attrIdxV4 = 15;
    public static final int attrIdxV5 = 23;
    public static final int attrIdxW = 10;
    public static final int attrIdxW2 = 7;
    public static final int attrIdxW3 = 0;
    public static final int attrIdxW4 = 16;
    public static final int attrIdxW5 = 24;
    public static final int attrIdxX = 11;
    /**
     * attrIdxX0 starts a fresh count at 0, with Y0 = 1 and Z0 = 2. attrIdxLa0 then jumps to 14,
     * and the run climbs to Ld0 = 17. The step from 2 to 14 means the positions in between carry
     * entries that these constants never read.
     */
    public static final int attrIdxX0 = 0;
    public static final int attrIdxX2 = 8;
    public static final int attrIdxX4 = 17;
    public static final int attrIdxX5 = 25;
    public static final int attrIdxY = 12;
    public static final int attrIdxY0 = 1;
    public static final int attrIdxY2 = 9;
    public static final int attrIdxY4 = 18;
    public static final int attrIdxY5 = 26;
    public static final int attrIdxZ = 13;
    public static final int attrIdxZ0 = 2;
    public static final int attrIdxZ3 = 0;
    public static final int attrIdxZ4 = 19;
    public static final int attrIdxZ5 = 27;
    /**
     * From attrIdxLa onward, each letter can carry several suffixed constants whose values belong
     * to unrelated counts. attrIdxLa0 = 14, La1 = 3, La4 = 1, La5 = 20 and La6 = 28 share a letter
     * but not a sequence, so editing one array never implies editing every constant with the same
     * letter.
     */
    public static final int attrIdxLa0 = 14;
    public static final int attrIdxLa1 = 3;
    public static final int attrIdxLa4 = 1;
    public static final int attrIdxLa5 = 20;
    public static final int attrIdxLa6 = 28;
    public static final int attrIdxLb0 = 15;
    public static final int attrIdxLb1 = 4;
    public static final int attrIdxLb3 = 0;
    public static final int attrIdxLb4 = 2;
    public static final int attrIdxLb5 = 21;
    public static final int attrIdxLb6 = 29;
    public static final int attrIdxLc0 = 16;
    public static final int attrIdxLc1 = 5;
    public static final int attrIdxLc3 = 1;
    public static final int attrIdxLc4 = 3;
    public static final int attrIdxLc5 = 22;
    public static final int attrIdxLc6 = 30;
    public static final int attrIdxLd0 = 17;
    public static final int attrIdxLd1 = 6;
    public static final int attrIdxLd4 = 4;
    public static final int attrIdxLd5 = 23;
    public static final int attrIdxLd6 = 31;

    /**
     * In the suffix-4 run that resumed at attrIdxLa4 = 1, Le4 = 5 continues it unbroken, and the
     * values rise by one through Li4 = 9. A new entry in the array read with this run, placed
     * anywhere from position 1 up, would move every constant from that point to Li4.
     */
    public static final int attrIdxLe4 = 5;
    public static final int attrIdxLe5 = 24;
    public static final int attrIdxLe6 = 32;
    public static final int attrIdxLf3 = 0;
    public static final int attrIdxLf4 = 6;
    public static final int attrIdxLf5 = 25;
    public static final int attrIdxLf6 = 33;
    public static final int attrIdxLg1 = 0;
    /**
     * attrIdxLg1 and attrIdxLg2 both hold 0, as do attrIdxLj1 and the later Li2, Li3 and Li5. Each
     * names the first slot of whichever array it is applied to. Position 0 is valid for every
     * non-empty array in this class but not for the empty attrGroupD.
     */
    public static final int attrIdxLg2 = 0;
    public static final int attrIdxLg3 = 1;
    public static final int attrIdxLg4 = 7;
    public static final int attrIdxLg5 = 26;
    public static final int attrIdxLg6 = 34;
    public static final int attrIdxLh0 = 0;
    public static final int attrIdxLh1 = 1;
    public static final int attrIdxLh4 = 8;
    public static final int attrIdxLh6 = 35;
    public static final int attrIdxLi0 = 1;
    public static final int attrIdxLi2 = 0;
    public static final int attrIdxLi3 = 0;
    public static final int attrIdxLi4 = 9;
    /**
     * attrIdxLi5 starts a suffix-5 count at 0, and it rises by one through attrIdxLt5 = 12. This
     * is separate from the earlier A5 to Z5 run, which reached 27, and from La5 to Lg5, which ran
     * 20 to 26. Only the literal decides which count a constant belongs to.
     */
    public static final int attrIdxLi5 = 0;
    public static final int attrIdxLi6 = 36;
    public static final int attrIdxLj0 = 2;
    public static final int attrIdxLj1 = 0;
    public static final int attrIdxLj2 = 1;
    public static final int attrIdxLj3 = 1;
    public static final int attrIdxLj5 = 1;
    public static final int attrIdxLj6 = 37;
    public static final int attrIdxLk0 = 3;
    public static final int attrIdxLk1 = 1;
    public static final int attrIdxLk2 = 2;
    public static final int attrIdxLk5 = 2;
    public static final int attrIdxLk6 = 38;
    public static final int attrIdxLl0 = 4;
    public static final int attrIdxLl1 = 2;
    public static final int attrIdxLl2 = 3;
    public static final int attrIdxLl3 = 0;
    public static final int attrIdxLl5 = 3;
    public static final int attrIdxLl6 = 39;
    public static final int attrIdxLm0 = 5;
    public static final int attrIdxLm2 = 4;
    public static final int attrIdxLm3 = 1;
    public static final int attrIdxLm5 = 4;
    public static final int attrIdxLm6 = 40;
    public static final int attrIdxLn = 0;
    public static final int attrIdxLn0 = 6;
    public static final int attrIdxLn2 = 5;
    public static final int attrIdxLn3 = 2;
    public static final int attrIdxLn4 = 0;
    public static final int attrIdxLn5 = 5;
    public static final int attrIdxLn6 = 41;
    public static final int attrIdxLo = 1;
    public static final int attrIdxLo0 = 7;
    public static final int attrIdxLo2 = 6;
    public static final int attrIdxLo4 = 1;
    public static final int attrIdxLo5 = 6;
    public static final int attrIdxLo6 = 42;
    public static final int attrIdxLp = 2;
    public static final int attrIdxLp0 = 8;
    public static final int attrIdxLp2 = 7;
    public static final int attrIdxLp3 = 0;
    public static final int attrIdxLp4 = 2;
    public static final int attrIdxLp5 = 7;
    public static final int attrIdxLp6 = 43;
    public static final int attrIdxLq0 = 9;
    public static final int attrIdxLq2 = 8;
    public static final int attrIdxLq3 = 1;
    public static final int attrIdxLq4 = 3;
    public static final int attrIdxLq5 = 8;
    public static final int attrIdxLq6 = 44;
    public static final int attrIdxLr0 = 10;
    public static final int attrIdxLr2 = 9;
    public static final int attrIdxLr3 = 2;
    public static final int attrIdxLr4 = 4;
    public static final int attrIdxLr5 = 9;
    public static final int attrIdxLr6 = 45;
    public static final int attrIdxLs0 = 11;
    public static final int attrIdxLs2 = 10;
    public static final int attrIdxLs4 = 5;
    public static final int attrIdxLs5 = 10;
    public static final int attrIdxLs6 = 46;
    public static final int attrIdxLt0 = 12;
    public static final int attrIdxLt2 = 11;
    public static final int attrIdxLt4 = 6;
    public static final int attrIdxLt5 = 12;
    public static final int attrIdxLt6 = 47;
    public static final int attrIdxLu0 = 13;
    public static final int attrIdxLu2 = 12;
    public static final int attrIdxLu3 = 0;
    public static final int attrIdxLu4 = 7;
    /**
     * attrIdxLt5 is 12 and this constant is 14, so 13 is skipped. Inserting an entry into an array
     * read with this run, at or before 14, moves Lu5 but leaves Lt5 alone only if the insertion
     * falls after position 12.
     */
    public static final int attrIdxLu5 = 14;
    public static final int attrIdxLu6 = 48;
    public static final int attrIdxLv0 = 14;
    public static final int attrIdxLv2 = 13;
    public static final int attrIdxLv3 = 1;
    public static final int attrIdxLv6 = 49;
    public static final int attrIdxLw = 0;
    public static final int attrIdxLw0 = 15;
    public static final int attrIdxLw2 = 14;
    public static final int attrIdxLw3 = 2;
    /**
     * attrIdxLw5 and attrIdxLy5 both hold 0, and attrIdxLz5 is 1, which starts yet another short
     * count. Applied to an array of length 1, attrIdxLz5 throws, while the two zero constants
     * still succeed.
     */
    public static final int attrIdxLw5 = 0;
    public static final int attrIdxLw6 = 50;
    public static final int attrIdxLx = 1;
    public static final int attrIdxLx0 = 16;
    public static final int attrIdxLx2 = 15;
    public static final int attrIdxLx6 = 51;
    public static final int attrIdxLy = 2;
    public static final int attrIdxLy0 = 17;
    public static final int attrIdxLy2 = 16;
    public static final int attrIdxLy5 = 0;
    public static final int attrIdxLy6 = 52;
    public static final int attrIdxLz = 3;
    public static final int attrIdxLz0 = 18;
    /**
     * attrIdxLy2 is 16 and this constant is 19, so 17 and 18 are skipped. This is one of the
     * places where a neighbouring pair is not consecutive. Before shifting constants after an
     * array edit, check the literal gaps like this one instead of assuming a step of one.
     */
    public static final int attrIdxLz2 = 19;
    public static final int attrIdxLz5 = 1;
    public static final int attrIdxLz6 = 53;

    /**
     * Holds 29 entries, so positions 0 to 28 are valid; it is in ascending numeric order. An
     * entry's position is its rank in this list. Appending at the end shifts nothing, but
     * inserting a value in the middle leaves every later entry one place further on, so every
     * index constant applied to this array at or above the insertion point must be raised by one.
     */
    public static final int[] attrGroupA = new int[]{0x7f04004b, 0x7f04005b, 0x7f04005c, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170, 0x7f040171, 0x7f04019c,
            0x7f0401b1, 0x7f0401b2, 0x7f0401d3, 0x7f040268, 0x7f040270, 0x7f040279, 0x7f04027a, 0x7f04027e, 0x7f040291, 0x7f0402a6, 0x7f040325, 0x7f0403c2, 0x7f040406, 0x7f04040f, 0x7f040410, 0x7f0404a1, 0x7f0404a5, 0x7f040538, 0x7f040545};
    /**
     * Single-entry array, so only position 0 is valid. Its value also opens attrGroupA2,
     * attrGroupV1 and attrGroupCapJ3, but each of those is its own array object. final fixes only
     * the field's reference; the elements of this and every other array here stay writable and are
     * shared by all readers. A write through one field is seen by every caller of that field but
     * by no other array.
     */
    public static final int[] attrGroupB = new int[]{0x010100b3};
    public static final int[] attrGroupC = new int[]{0x0101013f};
    /**
     * Holds no entries, so its length is 0. A loop over it runs zero times, and reading any
     * position throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrGroupD = new int[]{};
    /**
     * Holds six entries, five of which also appear in attrGroupA, but at different positions. For
     * example, 0x7f040268 is at position 3 here and at position 13 in attrGroupA, because
     * attrGroupA has ten other entries before it. An index constant that is right for one of the
     * two arrays is therefore not right for the other.
     */
    public static final int[] attrGroupE = new int[]{0x7f04004b, 0x7f04005b, 0x7f04012d, 0x7f040268, 0x7f0404a5, 0x7f040545};
    public static final int[] attrGroupF = new int[]{0x7f040203, 0x7f040297};
    public static final int[] attrGroupG = new int[]{0x010100f2, 0x7f04009f, 0x7f0400a0, 0x7f040317, 0x7f040318, 0x7f0403be, 0x7f040466, 0x7f040472};
    /**
     * Holds the same six values, in the same order, as attrGroupX4. They are two separate array
     * objects, so a position constant gives the same value in both only while both lists are
     * edited identically.
     */
    public static final int[] attrGroupH = new int[]{0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d};
    /**
     * 0x01010199 sits at position 1 here, at position 0 in attrGroupJ, and is the only entry of
     * attrGroupY4. A single constant holding 0 reads it from attrGroupJ or attrGroupY4 but reads
     * 0x010100d0 from this array.
     */
    public static final int[] attrGroupI = new int[]{0x010100d0, 0x01010199};
    public static final int[] attrGroupJ = new int[]{0x01010199, 0x01010449, 0x0101044a, 0x0101044b};
    public static final int[] attrGroupK = new int[]{0x010100d4, 0x0101048f, 0x01010540, 0x7f0401d3, 0x7f040205, 0x7f04030d, 0x7f04030e, 0x7f040496};
    public static final int[] attrGroupL = new int[]{0x7f040490, 0x7f040491, 0x7f040493, 0x7f040494};
    public static final int[] attrGroupM = new int[]{0x7f040309, 0x7f04030a, 0x7f04030b};
    public static final int[] attrGroupQ = new int[]{0x01010119, 0x7f040487, 0x7f040536, 0x7f040537};
    public static final int[] attrGroupR = new int[]{0x01010142, 0x7f04052e, 0x7f04052f, 0x7f040530};
    public static final int[] attrGroupS = new int[]{0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393};
    /**
     * Holds 22 entries, valid positions 0 to 21, spread over two source lines; position numbering
     * runs on across the line break. 0x7f040246 is at 16 and 0x7f040514 at 21 here, while
     * attrGroupH5 holds the same two values at 12 and 15. The two arrays cannot share an index
     * constant for them.
     */
    public static final int[] attrGroupT = new int[]{0x01010034, 0x7f040043, 0x7f040044, 0x7f040045, 0x7f040046, 0x7f040047, 0x7f0401c0, 0x7f0401c1, 0x7f0401c2, 0x7f0401c3, 0x7f0401c5, 0x7f0401c6, 0x7f0401c7, 0x7f0401c8, 0x7f0401d7, 0x7f040227,
            0x7f040246, 0x7f040250, 0x7f0402c2, 0x7f040310, 0x7f0404d2, 0x7f040514};
    /**
     * One array literal wrapped across many source lines, in ascending order, starting with its
     * two 0x0101 values before the 0x7f04 run. The first entry of a continuation line does not
     * restart at 0; it continues the count from the line above. Count across every line when
     * working out the position of an entry near the end.
     */
    public static final int[] attrGroupU = new int[]{0x01010057, 0x010100ae, 0x7f040004, 0x7f040005, 0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000e, 0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040013, 0x7f040014,
            0x7f040015, 0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021, 0x7f040022, 0x7f040023, 0x7f040024, 0x7f040025, 0x7f040029, 0x7f04002d, 0x7f04002e,
            0x7f04002f, 0x7f040030, 0x7f040042, 0x7f040083, 0x7f040098, 0x7f040099, 0x7f04009a, 0x7f04009b, 0x7f04009c, 0x7f0400a2, 0x7f0400a3, 0x7f0400f8, 0x7f040102, 0x7f04013a, 0x7f04013b, 0x7f04013c, 0x7f04013e, 0x7f04013f, 0x7f040140, 0x7f040141,
            0x7f040152, 0x7f040154, 0x7f04015f, 0x7f04017b, 0x7f0401ac, 0x7f0401ad, 0x7f0401ae, 0x7f0401b4, 0x7f0401b9, 0x7f0401cc, 0x7f0401cd, 0x7f0401d0, 0x7f0401d1, 0x7f0401d2, 0x7f040279, 0x7f04028b, 0x7f040313, 0x7f040314, 0x7f040315, 0x7f040316,
            0x7f040319, 0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040320, 0x7f040321, 0x7f0403ea, 0x7f0403eb, 0x7f0403ec, 0x7f040405, 0x7f040407, 0x7f04041f, 0x7f040426, 0x7f040427, 0x7f040428, 0x7f04044b, 0x7f04044c,
            0x7f04044d, 0x7f04044e, 0x7f04047f, 0x7f040480, 0x7f0404ad, 0x7f0404e9, 0x7f0404eb, 0x7f0404ec, 0x7f0404ed, 0x7f0404ef, 0x7f0404f0, 0x7f0404f1, 0x7f0404f2, 0x7f0404fd, 0x7f040504, 0x7f040547, 0x7f040548, 0x7f04054a, 0x7f04054b, 0x7f040574,
            0x7f040586, 0x7f040587, 0x7f040588, 0x7f040589, 0x7f04058a, 0x7f04058b, 0x7f04058c, 0x7f04058d, 0x7f04058e, 0x7f04058f};
    public static final int[] attrGroupV = new int[]{0x7f04004c, 0x7f040061, 0x7f040062, 0x7f040064, 0x7f040065, 0x7f040066, 0x7f04027b, 0x7f04027c, 0x7f040353, 0x7f0403cf, 0x7f04056f, 0x7f040570};
    public static final int[] attrGroupCapI = new int[]{0x01010139, 0x7f04026e, 0x7f040292, 0x7f040395, 0x7f04045f, 0x7f040461, 0x7f040554, 0x7f040557, 0x7f040559};
    public static final int[] attrGroupCapJ = new int[]{0x7f04005d, 0x7f0401d3, 0x7f040218, 0x7f040219, 0x7f04021a, 0x7f04021b, 0x7f04021c, 0x7f040271, 0x7f0403c1, 0x7f0403e2, 0x7f0403e4, 0x7f0403e5};
    public static final int[] attrGroupCapK = new int[]{0x01010140, 0x7f0402a0};
    public static final int[] attrGroupCapL = new int[]{0x0101011f, 0x01010120, 0x01010440, 0x7f04005d, 0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079, 0x7f04007b, 0x7f04007c, 0x7f04007d, 0x7f04025f, 0x7f0403e2, 0x7f0403e4, 0x7f0403e5, 0x7f0403e8, 0x7f040459, 0x7f04045c};
    public static final int[] attrGroupE0 = new int[]{0x7f040031};
    /**
     * Holds 13 entries. Its first value is the only entry of attrGroupC, and its second is the
     * first entry of attrGroupCapK, so both values are at position 0 in those one- or two-entry
     * arrays but at 0 and 1 here.
     */
    public static final int[] attrGroupF0 = new int[]{0x0101013f, 0x01010140, 0x7f0400a6, 0x7f0400a7, 0x7f0400a8, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f040172, 0x7f040173, 0x7f040175, 0x7f040176, 0x7f040178};
    /**
     * Holds 42 entries across three source lines, so the last valid position is 41 (0x7f040519).
     * Its seven 0x0101 values come first, at positions 0 to 6, before the 0x7f04 values.
     */
    public static final int[] attrGroupG0 = new int[]{0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f0400fc, 0x7f0400fd, 0x7f040100, 0x7f040101, 0x7f040103, 0x7f040104, 0x7f040105, 0x7f040107, 0x7f040108, 0x7f040109,
            0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 0x7f040112, 0x7f040113, 0x7f040114, 0x7f040116, 0x7f040126, 0x7f040127, 0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04012b, 0x7f04012c, 0x7f0401e4, 0x7f04026f, 0x7f04027f, 0x7f040283, 0x7f040439,
            0x7f040459, 0x7f04045c, 0x7f040463, 0x7f04050a, 0x7f040519};
    public static final int[] attrGroupCapW0 = new int[]{0x7f0400fb, 0x7f04010e, 0x7f04010f, 0x7f040110, 0x7f040450, 0x7f040473, 0x7f040474};
    public static final int[] attrGroupE1 = new int[]{0x7f040293, 0x7f040295, 0x7f040296};
    public static final int[] attrGroupF1 = new int[]{0x7f040122, 0x7f040125};
    public static final int[] attrGroupI1 = new int[]{0x7f040123, 0x7f040347, 0x7f040452};
    /**
     * Holds 23 entries, valid positions 0 to 22, in ascending order. Position 18 holds 0x7f040538,
     * which is also the 28th entry (position 27) of attrGroupA.
     */
    public static final int[] attrGroupM1 = new int[]{0x7f040131, 0x7f040132, 0x7f040133, 0x7f040179, 0x7f040207, 0x7f040208, 0x7f040209, 0x7f04020a, 0x7f04020b, 0x7f04020c, 0x7f04020d, 0x7f04020e, 0x7f040217, 0x7f040252, 0x7f040356, 0x7f040441, 0x7f040443, 0x7f040497, 0x7f040538, 0x7f04053a, 0x7f04053b, 0x7f040542, 0x7f040546};
    public static final int[] attrGroupN1 = new int[]{0x7f0402cb, 0x7f0402cc};
    public static final int[] attrGroupO1 = new int[]{0x010101a5, 0x0101031f, 0x01010647, 0x7f040032, 0x7f0402be};
    public static final int[] attrGroupP1 = new int[]{0x01010107, 0x7f04009d, 0x7f0400a4, 0x7f0400a5};
    /**
     * Shares a long run of entries with attrGroupR1, attrGroupT1 and attrGroupCapY1, but not their
     * positions. Compared with this array, attrGroupT1 has extra entries such as 0x010101b5 and
     * 0x010101b6 near its start and lacks 0x7f0402df and 0x7f0402f6. A position inside the shared
     * run therefore names different values in the two arrays.
     */
    public static final int[] attrGroupQ1 = new int[]{0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x0101031f, 0x01010320,
            0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440, 0x7f040035, 0x7f040036, 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0400ec, 0x7f040167, 0x7f040168,
            0x7f0401bf, 0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236, 0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f040240, 0x7f040241, 0x7f040242, 0x7f040243, 0x7f040244, 0x7f040263,
            0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f0402d2, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f0402da, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de, 0x7f0402df, 0x7f0402e0,
            0x7f0402e1, 0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5, 0x7f0402e6, 0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402ea, 0x7f0402eb, 0x7f0402ec, 0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f0402f0, 0x7f0402f1, 0x7f0402f2, 0x7f0402f3, 0x7f0402f4,
            0x7f0402f5, 0x7f0402f6, 0x7f0402f7, 0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fc, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040302, 0x7f040303, 0x7f040304, 0x7f040307, 0x7f04030c, 0x7f0403b8, 0x7f0403b9, 0x7f0403f2,
            0x7f0403fa, 0x7f040403, 0x7f040419, 0x7f04041a, 0x7f04041b, 0x7f04055c, 0x7f04055e, 0x7f040560, 0x7f04057a};
    /**
     * Also carries the long 0x7f0402cd to 0x7f04030c run, and unlike attrGroupQ1 it contains
     * 0x7f040308 between 0x7f040307 and 0x7f04030c. So the position just after 0x7f040307 holds
     * 0x7f040308 here but 0x7f04030c in attrGroupQ1.
     */
    public static final int[] attrGroupR1 = new int[]{0x010100c4, 0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
            0x01010140, 0x010103b3, 0x010103b4, 0x010103b5, 0x010103b6, 0x01010440, 0x0101053b, 0x0101053c, 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0400ec, 0x7f04011b, 0x7f04011c, 0x7f04011d, 0x7f04011e, 0x7f04011f, 0x7f040164, 0x7f040167, 0x7f040168,
            0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236, 0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f040240, 0x7f040241, 0x7f040242, 0x7f040243, 0x7f040244, 0x7f040263, 0x7f0402c4,
            0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f0402d2, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f0402da, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de, 0x7f0402df, 0x7f0402e0,
            0x7f0402e1, 0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5, 0x7f0402e6, 0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402ea, 0x7f0402eb, 0x7f0402ec, 0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f0402f0, 0x7f0402f1, 0x7f0402f2, 0x7f0402f3, 0x7f0402f4,
            0x7f0402f5, 0x7f0402f6, 0x7f0402f7, 0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fc, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040302, 0x7f040303, 0x7f040304, 0x7f040307, 0x7f040308, 0x7f04030c};
    public static final int[] attrGroupS1 = new int[]{0x7f04016a, 0x7f0403fe};
    /**
     * Because this array skips 0x7f0402df, each entry after 0x7f0402de sits one place earlier than
     * it would if that value were present. Skipping 0x7f0402f6 moves the later entries one place
     * further. Any constant used with this array must be counted against this list, not borrowed
     * from attrGroupQ1.
     */
    public static final int[] attrGroupT1 = new int[]{0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x010101b5, 0x010101b6,
            0x0101031f, 0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440, 0x7f040035, 0x7f040036, 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0400ec,
            0x7f040163, 0x7f040167, 0x7f040168, 0x7f0401ab, 0x7f0401bf, 0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236, 0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f040240, 0x7f040241,
            0x7f040242, 0x7f040243, 0x7f040244, 0x7f040263, 0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f0402d2, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f0402da, 0x7f0402db, 0x7f0402dc,
            0x7f0402dd, 0x7f0402de, 0x7f0402e0, 0x7f0402e1, 0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5, 0x7f0402e6, 0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402ea, 0x7f0402eb, 0x7f0402ec, 0x7f0402ed, 0x7f0402ee, 0x7f0402ef, 0x7f0402f0, 0x7f0402f1,
            0x7f0402f2, 0x7f0402f3, 0x7f0402f4, 0x7f0402f5, 0x7f0402f7, 0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fc, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040302, 0x7f040303, 0x7f040304, 0x7f040307, 0x7f04030c, 0x7f0403b8,
            0x7f0403b9, 0x7f0403f2, 0x7f0403fa, 0x7f040403, 0x7f04041b, 0x7f04055e, 0x7f040560};
    public static final int[] attrGroupU1 = new int[]{0x7f0402bd, 0x7f040495};
    public static final int[] attrGroupV1 = new int[]{0x010100b3, 0x7f0402c8, 0x7f0402c9, 0x7f0402ca, 0x7f0402fb, 0x7f040305, 0x7f040306};
    public static final int[] attrGroupW1 = new int[]{0x7f040040, 0x7f040196, 0x7f040197, 0x7f040198, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f040393};
    public static final int[] attrGroupX1 = new int[]{0x7f04003e, 0x7f04003f, 0x7f040067, 0x7f040139, 0x7f0401c4, 0x7f04025d, 0x7f04047c, 0x7f040521};
    public static final int[] attrGroupY1 = new int[]{0x7f0401d3};
    public static final int[] attrGroupZ1 = new int[]{0x7f040130, 0x7f0401d3, 0x7f04020f, 0x7f04026f, 0x7f040463, 0x7f040470};
    public static final int[] attrGroupCapA1 = new int[]{0x7f040073, 0x7f040074};
    public static final int[] attrGroupCapD1 = new int[]{0x0101000e, 0x7f04005d, 0x7f04005e, 0x7f040082, 0x7f0401d3, 0x7f0401e4, 0x7f04021d, 0x7f04021e, 0x7f04026f, 0x7f04027d, 0x7f040355, 0x7f04040c, 0x7f040439, 0x7f040459, 0x7f04045c, 0x7f040463,
            0x7f040569};
    public static final int[] attrGroupCapE1 = new int[]{0x7f040073};
    public static final int[] attrGroupCapG1 = new int[]{0x7f0402b1, 0x7f040311};
    public static final int[] attrGroupCapJ1 = new int[]{0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a, 0x7f04024b, 0x7f04024c, 0x7f04024d};
    public static final int[] attrGroupCapK1 = new int[]{0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040245, 0x7f04024f, 0x7f040250, 0x7f040251, 0x7f040565};
    public static final int[] attrGroupCapL1 = new int[]{0x01010109, 0x01010200, 0x7f040253};
    public static final int[] attrGroupCapP1 = new int[]{0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
    public static final int[] attrGroupCapQ1 = new int[]{0x010101a5, 0x01010514};
    public static final int[] attrGroupCapR1 = new int[]{0x7f040034, 0x7f04007e, 0x7f040094, 0x7f04017a, 0x7f04018f, 0x7f04028c, 0x7f04028d, 0x7f04028e, 0x7f04028f, 0x7f0403e0, 0x7f04043b, 0x7f04043c, 0x7f04043e, 0x7f04057c};
    public static final int[] attrGroupCapS1 = new int[]{0x7f0403e2, 0x7f0403e4, 0x7f0403e5, 0x7f0403e8};
    /**
     * Holds 19 entries and includes 0x01010320 and 0x01010321 right after its first value.
     * attrGroupCapU1 and attrGroupCapW1 do not have these two values, so entries they share with
     * this array sit two places later here.
     */
    public static final int[] attrGroupCapT1 = new int[]{0x0101031f, 0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f040195, 0x7f040254, 0x7f0403b8, 0x7f0403ba, 0x7f04055c, 0x7f04055e, 0x7f040560};
    /**
     * Holds 21 entries. Positions 0 to 15 match attrGroupCapW1 exactly. At position 16 this array
     * has 0x7f040580 where attrGroupCapW1 has 0x7f04057f, and its last entry, 0x7f040584, is
     * absent from attrGroupCapW1. An index constant below 16 works for both arrays; any from 16
     * upward does not.
     */
    public static final int[] attrGroupCapU1 = new int[]{0x0101031f, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f040195, 0x7f040254, 0x7f0403b8, 0x7f0403ba, 0x7f04055e, 0x7f040560, 0x7f040580, 0x7f040581, 0x7f040582, 0x7f040583, 0x7f040584};
    public static final int[] attrGroupCapV1 = new int[]{0x7f040195, 0x7f0401bf, 0x7f040254, 0x7f0402bb, 0x7f0403ba, 0x7f0403f2, 0x7f0403f5, 0x7f0403f6, 0x7f0403f7, 0x7f0403f8, 0x7f040475, 0x7f04055e};
    public static final int[] attrGroupCapW1 = new int[]{0x0101031f, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f040195, 0x7f040254, 0x7f0403b8, 0x7f0403ba, 0x7f04055e, 0x7f040560, 0x7f04057f, 0x7f040580, 0x7f040581, 0x7f040582, 0x7f040583};
    public static final int[] attrGroupCapX1 = new int[]{0x7f040254, 0x7f0403ba, 0x7f0403bb, 0x7f0403bc, 0x7f0403d3, 0x7f0403d5, 0x7f0403d6, 0x7f040562, 0x7f040563, 0x7f040564, 0x7f040576, 0x7f040577, 0x7f040578};
    /**
     * Carries the shared 0x7f0402cd run without 0x7f0402ef, so every entry after 0x7f0402ee is one
     * place earlier than in attrGroupQ1. The array ends with four values (0x7f040354 to
     * 0x7f040398) that attrGroupQ1 does not have.
     */
    public static final int[] attrGroupCapY1 = new int[]{0x010100c4, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x010103b5, 0x010103b6, 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0400ec, 0x7f040167, 0x7f040168, 0x7f040263, 0x7f0402cd,
            0x7f0402ce, 0x7f0402cf, 0x7f0402d0, 0x7f0402d1, 0x7f0402d2, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402d6, 0x7f0402d7, 0x7f0402d8, 0x7f0402d9, 0x7f0402da, 0x7f0402db, 0x7f0402dc, 0x7f0402dd, 0x7f0402de, 0x7f0402df, 0x7f0402e0, 0x7f0402e1,
            0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5, 0x7f0402e6, 0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402ea, 0x7f0402eb, 0x7f0402ec, 0x7f0402ed, 0x7f0402ee, 0x7f0402f0, 0x7f0402f1, 0x7f0402f2, 0x7f0402f3, 0x7f0402f4, 0x7f0402f5, 0x7f0402f6,
            0x7f0402f7, 0x7f0402f8, 0x7f0402f9, 0x7f0402fa, 0x7f0402fc, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040302, 0x7f040303, 0x7f040304, 0x7f040307, 0x7f04030c, 0x7f040354, 0x7f040358, 0x7f040394, 0x7f040398};
    public static final int[] attrGroupCapZ1 = new int[]{0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f0401b2, 0x7f0401b7, 0x7f04035a, 0x7f040462};
    public static final int[] attrGroupA2 = new int[]{0x010100b3, 0x010100f4, 0x010100f5, 0x01010181};
    public static final int[] attrGroupB2 = new int[]{0x7f040290, 0x7f040294};
    public static final int[] attrGroupC2 = new int[]{0x010102ac, 0x010102ad};
    public static final int[] attrGroupD2 = new int[]{0x7f04004e, 0x7f04004f, 0x7f040050, 0x7f040051};
    public static final int[] attrGroupE2 = new int[]{0x7f04032b, 0x7f04032c, 0x7f04032d, 0x7f04032e, 0x7f04032f, 0x7f040330};
    public static final int[] attrGroupF2 = new int[]{0x01010220};
    public static final int[] attrGroupH2 = new int[]{0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f04005d, 0x7f04005e, 0x7f040183, 0x7f0401d3, 0x7f04027e, 0x7f040280, 0x7f040281, 0x7f040282, 0x7f040284, 0x7f040285, 0x7f040439,
            0x7f040459, 0x7f04045c, 0x7f040499, 0x7f04049a};
    public static final int[] attrGroupCapB2 = new int[]{0x7f0400fa, 0x7f040450, 0x7f040474};
    public static final int[] attrGroupCapF2 = new int[]{0x0101020d, 0x7f0401a0, 0x7f0401a1, 0x7f0401a2, 0x7f0401a3, 0x7f0403c7, 0x7f040425, 0x7f040590, 0x7f040591, 0x7f040592};
    public static final int[] attrGroupCapO2 = new int[]{0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f04029e, 0x7f0402aa, 0x7f0402ab, 0x7f0402b2, 0x7f0402b3, 0x7f0402b7};
    public static final int[] attrGroupCapZ2 = new int[]{0x010101e5, 0x7f0400a9, 0x7f0400fc, 0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040439, 0x7f040459, 0x7f04045c, 0x7f040492, 0x7f040499, 0x7f04049a};
    /**
     * Holds the same two values as attrGroupE3, and attrGroupCapB4 holds only the second of them.
     * Being separate arrays, they stay equal only while edited together. The shared value
     * 0x7f04056a is at position 1 here and at position 0 in attrGroupCapB4.
     */
    public static final int[] attrGroupA3 = new int[]{0x7f0400a4, 0x7f04056a};
    public static final int[] attrGroupD3 = new int[]{0x7f0401b3, 0x7f0401b5, 0x7f0401b6, 0x7f0401b8};
    public static final int[] attrGroupE3 = new int[]{0x7f0400a4, 0x7f04056a};
    public static final int[] attrGroupH3 = new int[]{0x7f040459, 0x7f04045c};
    public static final int[] attrGroupK3 = new int[]{0x010104b6, 0x0101057f, 0x7f040310};
    public static final int[] attrGroupO3 = new int[]{0x01010034, 0x0101057f, 0x7f040310};
    public static final int[] attrGroupS3 = new int[]{0x7f040124, 0x7f0402bc};
    public static final int[] attrGroupT3 = new int[]{0x7f0403c1, 0x7f0404a2, 0x7f040539};
    /**
     * Holds six entries. Five of them also occur in attrGroupY3, where each sits one or two places
     * later because attrGroupY3 has 0x01010002 and 0x01010106 inserted among them. For example,
     * 0x01010194 is at 2 here and at 4 there.
     */
    public static final int[] attrGroupX3 = new int[]{0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0};
    /**
     * Holds 23 entries over two source lines, valid positions 0 to 22: thirteen 0x0101 values come
     * first, then ten 0x7f04 values.
     */
    public static final int[] attrGroupY3 = new int[]{0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f040012, 0x7f040026, 0x7f040028, 0x7f040033,
            0x7f04016b, 0x7f040284, 0x7f040285, 0x7f0403d0, 0x7f040460, 0x7f04054d};
    public static final int[] attrGroupZ3 = new int[]{0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f04040b, 0x7f04049b};

    /**
     * Six entries with consecutive values from 0x7f04039a to 0x7f04039f, so each entry's position
     * equals its value minus 0x7f04039a; position 3 holds 0x7f04039d.
     */
    public static final int[] attrGroupCapA3 = new int[]{0x7f04039a, 0x7f04039b, 0x7f04039c, 0x7f04039d, 0x7f04039e, 0x7f04039f};
    public static final int[] attrGroupCapB3 = new int[]{0x7f040035, 0x7f040036, 0x7f0401bf, 0x7f0403b7, 0x7f0403b9, 0x7f0403f2, 0x7f040419, 0x7f04041a, 0x7f04041b, 0x7f04055e};
    public static final int[] attrGroupCapC3 = new int[]{0x7f0403d4, 0x7f0403d7};
    public static final int[] attrGroupCapD3 = new int[]{0x7f04003c, 0x7f040192, 0x7f0402c4, 0x7f0403a1, 0x7f0403b8, 0x7f040464};
    public static final int[] attrGroupCapE3 = new int[]{0x7f0401a4, 0x7f0402c5};
    public static final int[] attrGroupCapF3 = new int[]{0x7f0404cf, 0x7f0404d0, 0x7f0404d1};
    public static final int[] attrGroupCapG3 = new int[]{0x01010155, 0x01010159, 0x010101a5, 0x7f04032a, 0x7f040459};
    public static final int[] attrGroupCapH3 = new int[]{0x7f04005d, 0x7f0401d3, 0x7f04029c, 0x7f04029d, 0x7f0402a2, 0x7f0402a3, 0x7f0402a7, 0x7f0402a8, 0x7f0402a9, 0x7f0402b5, 0x7f0402b6, 0x7f0402b7, 0x7f0402c1, 0x7f04036c};
    public static final int[] attrGroupCapI3 = new int[]{0x7f040267, 0x7f0402a5, 0x7f040370};
    /**
     * Holds 34 entries over two source lines, valid positions 0 to 33, in ascending order. Its
     * first value is also the only entry of attrGroupB, but position 0 is the only place where the
     * two arrays hold the same value.
     */
    public static final int[] attrGroupCapJ3 = new int[]{0x010100b3, 0x010100d4, 0x010100dd, 0x0101011f, 0x7f040085, 0x7f0401b5, 0x7f0401b6, 0x7f0401ca, 0x7f0401d3, 0x7f040267, 0x7f04029d, 0x7f04029f, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402aa,
            0x7f0402ab, 0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402b4, 0x7f0402b7, 0x7f0402b8, 0x7f04036c, 0x7f040459, 0x7f04045c, 0x7f04049c, 0x7f04049d, 0x7f04049e, 0x7f04049f, 0x7f04054e};
    public static final int[] attrGroupCapK3 = new int[]{0x7f040121, 0x7f0404ce};
    public static final int[] attrGroupCapL3 = new int[]{0x7f040041, 0x7f0401bb, 0x7f0401bd, 0x7f0401be, 0x7f04030f, 0x7f040350, 0x7f040357, 0x7f0403bd, 0x7f0403c5, 0x7f0403d9, 0x7f04043a, 0x7f040482, 0x7f040483, 0x7f040484, 0x7f040485, 0x7f040486,
            0x7f04054f, 0x7f040550, 0x7f040551};
    public static final int[] attrGroupCapM3 = new int[]{0x01010176, 0x010102c9, 0x7f0403df};
    /**
     * Single-entry array; only position 0 is valid, and any larger constant throws here.
     */
    public static final int[] attrGroupCapN3 = new int[]{0x7f04048f};
    public static final int[] attrGroupCapO3 = new int[]{0x010100dc, 0x0101031f, 0x7f0402ef, 0x7f0403b8, 0x7f04057a};
    public static final int[] attrGroupCapP3 = new int[]{0x7f040347};
    public static final int[] attrGroupCapR3 = new int[]{0x7f040396, 0x7f04056e};
    public static final int[] attrGroupCapS3 = new int[]{0x7f0403e1, 0x7f0403e7};
    public static final int[] attrGroupCapT3 = new int[]{0x010100c4, 0x010100eb, 0x010100f1, 0x7f04021f, 0x7f040220, 0x7f040221, 0x7f040222, 0x7f040223, 0x7f0402c7, 0x7f040437, 0x7f04047b, 0x7f040488};
    public static final int[] attrGroupCapU3 = new int[]{0x7f040298};
    public static final int[] attrGroupCapV3 = new int[]{0x7f04007a};
    public static final int[] attrGroupCapX3 = new int[]{0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f040126, 0x7f040162, 0x7f0401a5, 0x7f040260, 0x7f040286, 0x7f0402c3, 0x7f04041c, 0x7f04041d, 0x7f040449, 0x7f04044a, 0x7f0404a0, 0x7f0404a9, 0x7f04057b};
    public static final int[] attrGroupCapY3 = new int[]{0x7f04017e, 0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040182, 0x7f040184, 0x7f040185, 0x7f040186, 0x7f040187, 0x7f040188};
    public static final int[] attrGroupJ4 = new int[]{0x7f040172, 0x7f040173, 0x7f040174, 0x7f040175, 0x7f040176, 0x7f040177, 0x7f040178, 0x7f040459, 0x7f04045c, 0x7f040499, 0x7f04049a};
    public static final int[] attrGroupK4 = new int[]{0x0101000e, 0x01010024, 0x01010146, 0x010102de, 0x010102df, 0x7f040264, 0x7f040265, 0x7f0402bf, 0x7f0402c0, 0x7f040522, 0x7f040523, 0x7f040524, 0x7f040525, 0x7f040526, 0x7f04052b, 0x7f04052c, 0x7f04052d,
            0x7f040531, 0x7f040554, 0x7f040555, 0x7f040556, 0x7f040558};
    public static final int[] attrGroupL4 = new int[]{0x7f040477, 0x7f040478, 0x7f040479};
    public static final int[] attrGroupM4 = new int[]{0x0101011f, 0x7f040027, 0x7f040037, 0x7f040055, 0x7f04005d, 0x7f04005e, 0x7f0401d3, 0x7f040351};
    public static final int[] attrGroupV4 = new int[]{0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f040406};
    public static final int[] attrGroupW4 = new int[]{0x010100d0, 0x7f040169};
    /**
     * Holds the same six values in the same order as attrGroupH, so a constant from 0 to 5 reads
     * the same value from either array, as long as neither list is edited on its own.
     */
    public static final int[] attrGroupX4 = new int[]{0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d};
    public static final int[] attrGroupY4 = new int[]{0x01010199};
    public static final int[] attrGroupZ4 = new int[]{0x7f0401a6};
    public static final int[] attrGroupCapA4 = new int[]{0x01010124, 0x01010125, 0x01010142, 0x7f040465, 0x7f040481, 0x7f0404ab, 0x7f0404ac, 0x7f0404ae, 0x7f040527, 0x7f040528, 0x7f040529, 0x7f040553, 0x7f04055a, 0x7f04055b};
    public static final int[] attrGroupCapB4 = new int[]{0x7f04056a};
    public static final int[] attrGroupCapC4 = new int[]{0x01010002, 0x010100f2, 0x0101014f};
    public static final int[] attrGroupCapG4 = new int[]{0x7f040246, 0x7f0404b1, 0x7f0404b3, 0x7f0404b4, 0x7f0404b5, 0x7f0404b6, 0x7f0404b7, 0x7f0404b8, 0x7f0404b9, 0x7f0404ba, 0x7f0404bb, 0x7f0404bc, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0,
            0x7f0404c1, 0x7f0404c2, 0x7f0404c3, 0x7f0404c4, 0x7f0404c5, 0x7f0404c6, 0x7f0404c7, 0x7f0404c9, 0x7f0404cb, 0x7f0404cc, 0x7f0404cd};
    /**
     * Holds 16 entries, positions 0 to 15. It begins with twelve 0x0101 values, so the four 0x7f04
     * values it shares with attrGroupT start at position 12.
     */
    public static final int[] attrGroupH5 = new int[]{0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040246, 0x7f040250, 0x7f0404d2, 0x7f040514};
    public static final int[] attrGroupV5 = new int[]{0x7f04050f};
    /**
     * One array literal wrapped over four source lines, in ascending order; positions run on
     * across each break. Its five 0x0101 values take positions 0 to 4, so the first 0x7f04 entry,
     * 0x7f040089, is at position 5.
     */
    public static final int[] attrGroupX5 = new int[]{0x0101000e, 0x0101009a, 0x0101011f, 0x0101013f, 0x01010150, 0x7f040089, 0x7f04008a, 0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090, 0x7f040091, 0x7f040092, 0x7f040093, 0x7f040189,
            0x7f04018a, 0x7f04018b, 0x7f04018c, 0x7f04018d, 0x7f04018e, 0x7f0401dc, 0x7f0401dd, 0x7f0401de, 0x7f0401df, 0x7f0401e0, 0x7f0401e1, 0x7f0401e7, 0x7f0401e8, 0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec, 0x7f0401ed, 0x7f040206, 0x7f04026a,
            0x7f04026b, 0x7f04026c, 0x7f04026d, 0x7f040275, 0x7f040276, 0x7f040277, 0x7f040278, 0x7f0403ed, 0x7f0403ee, 0x7f0403ef, 0x7f0403f0, 0x7f0403f1, 0x7f0403fb, 0x7f0403fc, 0x7f0403fd, 0x7f040408, 0x7f040409, 0x7f04040a, 0x7f040459, 0x7f04045c,
            0x7f04048a, 0x7f04048b, 0x7f04048c, 0x7f04048d, 0x7f04048e, 0x7f0404a6, 0x7f0404a7, 0x7f0404a8};
    public static final int[] attrGroupCapJ6 = new int[]{0x01010034, 0x7f0401e2, 0x7f0401e3};
    /**
     * Holds 30 entries over two source lines. The six consecutive values from 0x7f04016c to
     * 0x7f040171 sit at positions 5 to 10 here and at 3 to 8 in attrGroupA, a fixed offset of two
     * between the arrays for that run.
     */
    public static final int[] attrGroupCapN6 = new int[]{0x010100af, 0x01010140, 0x7f04009e, 0x7f04012e, 0x7f04012f, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170, 0x7f040171, 0x7f040325, 0x7f040327, 0x7f040352, 0x7f04036c, 0x7f0403bf, 0x7f0403c0,
            0x7f040406, 0x7f0404a1, 0x7f0404a3, 0x7f0404a4, 0x7f040538, 0x7f04053c, 0x7f04053d, 0x7f04053e, 0x7f04053f, 0x7f040540, 0x7f040541, 0x7f040543, 0x7f040544};
    public static final int[] attrGroupCapO6 = new int[]{0x01010034, 0x01010098, 0x010100d5, 0x010100f6, 0x0101013f, 0x01010140, 0x0101014f, 0x7f04005d};
    public static final int[] attrGroupCapP6 = new int[]{0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f04055c};
    public static final int[] attrGroupCapQ6 = new int[]{0x010100d0, 0x7f040048, 0x7f040165, 0x7f040166, 0x7f0401ce, 0x7f0402c5, 0x7f0403b5, 0x7f0403f2, 0x7f040489, 0x7f04055d, 0x7f04055f};
    public static final int[] attrGroupCapR6 = new int[]{0x7f040169, 0x7f04042e, 0x7f04042f, 0x7f040430, 0x7f040431};
    /**
     * Five entries in ascending order; its first value, 0x01010000, is the lowest number stored in
     * any array in this class.
     */
    public static final int[] attrGroupCapS6 = new int[]{0x01010000, 0x010100da, 0x7f0403e3, 0x7f0403e6, 0x7f04051e};
    public static final int[] attrGroupCapT6 = new int[]{0x010100d4, 0x7f04005d, 0x7f04005e};
    public static final int[] attrGroupCapU6 = new int[]{0x010100c4};
    /**
     * Three entries, positions 0 to 2. 0x010100d0 at position 0 also opens attrGroupCapQ6 and
     * attrGroupW4, so position 0 reads the same value from all three arrays, but positions 1 and 2
     * do not.
     */
    public static final int[] attrGroupCapV6 = new int[]{0x010100d0, 0x010100f2, 0x010100f3};
}
