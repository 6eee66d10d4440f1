/*
 * Holds fixed tables of drawable resource ids and two mutable static values that any class in the
 * app can read or overwrite. The tables cover backgrounds, dot and tint sets, and sticker
 * categories. Nothing is computed: each array is built once when the class is first loaded, and
 * other code indexes into these tables directly. Reordering an array therefore changes what any
 * stored index points to.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

/**
 * Contains generic common ids for the stickers and the background images and provides it to the activity if needed.
 */
public class ImageAssets {

    /**
     * Twenty-two ids. The two entries that are not numbered bg_ images hold positions 0 and 1. The
     * numbered ones follow in no numeric order, so an image's index here cannot be worked out from
     * its number.
     */
    public static final int[] backgroundIds = {R.drawable.gal_img_1,
            R.drawable.bg_colour_single,
            R.drawable.bg_12,
            R.drawable.bg_14,
            R.drawable.bg_16,
            R.drawable.bg_26,
            R.drawable.bg_8,
            R.drawable.bg_5,
            R.drawable.bg_21,
            R.drawable.bg_2,
            R.drawable.bg_9,
            R.drawable.bg_11,
            R.drawable.bg_24, R.drawable.bg_22, R.drawable.bg_3, R.drawable.bg_10, R.drawable.bg_7, R.drawable.bg_6,
            R.drawable.bg_1, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19
    };
    /**
     * Lines up index by index with categoryNames: each entry is a member of the category array for
     * the name at the same position. For example, index 1 is animal_6, which sits in birdIds, not
     * animalIds.
     */
    public static final int[] thumbnailIds = {R.drawable.animal_1, R.drawable.animal_6, R.drawable.mountain_1, R.drawable.tree_4, R.drawable.waterfall_3, R.drawable.flower12, R.drawable.smiley4};
    /**
     * Not final, so any class can change this column count at runtime, and every later reader sees
     * the new value.
     */
    public static int gridColumns = 10;

    /**
     * Null until some other code assigns it; being static, one value is shared across the whole
     * process.
     */
    public static String photoPath;
    /**
     * Seven names, matching the seven entries of thumbnailIds, so adding a category means
     * extending both arrays at the same index.
     */
    public static final String[] categoryNames = {"Animals", "Birds", "Mountains", "Trees", "Waterfalls", "Flowers", "Smileys"};
    /**
     * Sixty-five ids in ascending number order.
     */
    public static final int[] dotIds = {R.drawable.dot1, R.drawable.dot2, R.drawable.dot3, R.drawable.dot4, R.drawable.dot5, R.drawable.dot6, R.drawable.dot7, R.drawable.dot8, R.drawable.dot9, R.drawable.dot10, R.drawable.dot11, R.drawable.dot12,
            R.drawable.dot13, R.drawable.dot14, R.drawable.dot15, R.drawable.dot16, R.drawable.dot17, R.drawable.dot18, R.drawable.dot19, R.drawable.dot20, R.drawable.dot21, R.drawable.dot22, R.drawable.dot23, R.drawable.dot24,
            R.drawable.dot25, R.drawable.dot26, R.drawable.dot27, R.drawable.dot28, R.drawable.dot29, R.drawable.dot30, R.drawable.dot31, R.drawable.dot32, R.drawable.dot33, R.drawable.dot34, R.drawable.dot35, R.drawable.dot36,
            R.drawable.dot37, R.drawable.dot38, R.drawable.dot39, R.drawable.dot40, R.drawable.dot41, R.drawable.dot42, R.drawable.dot43, R.drawable.dot44, R.drawable.dot45, R.drawable.dot46, R.drawable.dot47, R.drawable.dot48,
            R.drawable.dot49, R.drawable.dot50, R.drawable.dot51, R.drawable.dot52, R.drawable.dot53, R.drawable.dot54, R.drawable.dot55, R.drawable.dot56, R.drawable.dot57, R.drawable.dot58, R.drawable.dot59, R.drawable.dot60,
            R.drawable.dot61, R.drawable.dot62, R.drawable.dot63, R.drawable.dot64, R.drawable.dot66};


    /**
     * Sixteen entries that mix the dots-series images with seven ids also present in dotIds
     * (dot16, dot27, dot32, dot50, dot55, dot58, dot63), so the same drawable can appear in both
     * lists; index 0 holds no_obj1.
     */
    public static final int[] dotPatternIds = {R.drawable.no_obj1, R.drawable.dots1, R.drawable.dots2, R.drawable.dots3, R.drawable.dots4,
            R.drawable.dot16, R.drawable.dot27, R.drawable.dot32, R.drawable.dots5, R.drawable.dots6, R.drawable.dot50, R.drawable.dots7,
            R.drawable.dot55, R.drawable.dot58, R.drawable.dot63, R.drawable.dots8
    };

    /**
     * Unlike the other tables this reference is not final, so code can swap the whole array; its
     * eleven ids are in no numeric order.
     */
    public static int[] tintIds = {R.drawable.t19, R.drawable.t21, R.drawable.t20, R.drawable.t25, R.drawable.t22,
            R.drawable.t23, R.drawable.t26, R.drawable.t27, R.drawable.t28, R.drawable.t30,
            R.drawable.t31};
    public static final int[] smileyIds = {R.drawable.smiley1, R.drawable.smiley2, R.drawable.smiley3, R.drawable.smiley4
            , R.drawable.smiley5, R.drawable.smiley6, R.drawable.smiley7
            , R.drawable.smiley8, R.drawable.smiley9};

    /**
     * The category arrays differ in length (17 here, 9 for smileys), so code that walks them must
     * use each array's own length.
     */
    public static final int[] animalIds = {R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4,
            R.drawable.animal_9, R.drawable.animal_10, R.drawable.animal_11,
            R.drawable.animal_12, R.drawable.animal_13, R.drawable.animal_14, R.drawable.animal_15, R.drawable.animal_16, R.drawable.animal_17,
            R.drawable.animal_18, R.drawable.animal_19, R.drawable.animal_20, R.drawable.animal_21};
    public static final int[] treeIds = {R.drawable.tree_1, R.drawable.tree_2,
            R.drawable.tree_3, R.drawable.tree_4, R.drawable.tree_5, R.drawable.tree_6, R.drawable.tree_7,
            R.drawable.tree_8, R.drawable.tree_9};

    public static final int[] flowerIds = {R.drawable.flower1, R.drawable.flower2,
            R.drawable.flower3, R.drawable.flower4, R.drawable.flower8, R.drawable.flower9, R.drawable.flower10,
            R.drawable.flower11, R.drawable.flower12, R.drawable.flower13, R.drawable.flower14, R.drawable.flower15};

    public static final int[] mountainIds = {R.drawable.mountain_1, R.drawable.mountain_2, R.drawable.mountain_3, R.drawable.mountain_4, R.drawable.mountain_5,
            R.drawable.mountain_6, R.drawable.mountain_7,
            R.drawable.mountain_8};
    public static final int[] waterfallIds = {R.drawable.waterfall_1, R.drawable.waterfall_2, R.drawable.waterfall_3, R.drawable.waterfall_4
            , R.drawable.waterfall_5, R.drawable.waterfall_6, R.drawable.waterfall_7, R.drawable.waterfall_8, R.drawable.waterfall_9};

    /**
     * Starts with animal_5, animal_6 and animal_7, which animalIds leaves out, so those three
     * images appear only under this category. The trailing comma before the brace is legal Java
     * and adds no element.
     */
    public static final int[] birdIds = {R.drawable.animal_5, R.drawable.animal_6, R.drawable.animal_7,
            R.drawable.birds_1, R.drawable.birds_2, R.drawable.birds_3,
            R.drawable.birds_9, R.drawable.birds_10, R.drawable.birds_11, R.drawable.birds_12, R.drawable.birds_13, R.drawable.birds_14,
            R.drawable.birds_4, R.drawable.birds_5, R.drawable.birds_6,};


}
