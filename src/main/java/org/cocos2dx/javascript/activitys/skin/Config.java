/*
 * Holds two static lookup tables keyed by product identifier strings: one gives a raw resource id
 * for a theme, the other an integer index for it. Most themes appear under a base key plus "199",
 * "299" or "subscription" variants that share one value, so a caller can look up any variant
 * directly. Both maps are filled once, in initializer blocks of anonymous HashMap subclasses, when
 * the class loads, and are public and mutable.
 */
package org.cocos2dx.javascript.activitys.skin;

import com.Buildworldgames.Buildworldgames.R;

import java.util.HashMap;
import java.util.Map;

public class Config {
    /**
     * Keys absent here, such as "tutuslots" or the luxury fashion keys, make get return null, so a
     * caller that unboxes the result must check for null first.
     */
    public static Map<String, Integer> rawResourcesIdMap = new HashMap<String, Integer>() {{
        Integer makeupRawId = R.raw.makeup;
        put("beautymakeup", makeupRawId);
        put("beautymakeup199", makeupRawId);
        put("beautymakeup299", makeupRawId);
        put("beautymakeupsubscription", makeupRawId);

        Integer birthdayRawId = R.raw.birthday;
        put("birthday", birthdayRawId);
        put("birthday199", birthdayRawId);
        put("birthday299", birthdayRawId);
        put("birthdaysubscription", birthdayRawId);

        Integer petsRawId = R.raw.pets;
        put("partypets", petsRawId);
        put("partypets199", petsRawId);
        put("partypets299", petsRawId);
        put("partypetssubscription", petsRawId);

        Integer christmasRawId = R.raw.christmas;
        put("christmas", christmasRawId);
        put("christmas199", christmasRawId);
        put("christmas299", christmasRawId);
        put("christmassubscription", christmasRawId);

        // This one resource id is shared by the wedding, weddingweek, icecity and romanticisland
        // families, so those themes load the same raw resource while their indices below differ.
        Integer weddingRawId = R.raw.windding;
        put("weddingweek", weddingRawId);
        put("wedding", weddingRawId);
        put("wedding199", weddingRawId);
        put("wedding299", weddingRawId);
        put("weddingweek199", weddingRawId);
        put("weddingweek299", weddingRawId);
        put("weddingsubscription", weddingRawId);

        put("icecity", weddingRawId);
        put("icecity199", weddingRawId);
        put("icecity299", weddingRawId);

        put("romanticisland", weddingRawId);
        put("romanticisland199", weddingRawId);
        put("romanticisland299", weddingRawId);

        // babyroom has a single entry, with no priced or subscription variants.
        put("babyroom", R.raw.baby);
    }};

    /**
     * Each theme family gets its own index, from 1 to 10. For example, "icecity199" maps to 6
     * here, yet to the wedding resource in the map above.
     */
    public static Map<String, Integer> resourcesIdxMap = new HashMap<String, Integer>() {{
        Integer weddingIdx = 5;
        put("weddingweek", weddingIdx);
        put("wedding", weddingIdx);
        put("wedding199", weddingIdx);
        put("wedding299", weddingIdx);
        put("weddingweek199", weddingIdx);
        put("weddingweek299", weddingIdx);
        put("weddingsubscription", weddingIdx);

        Integer christmasIdx = 4;
        put("christmas", christmasIdx);
        put("christmas199", christmasIdx);
        put("christmas299", christmasIdx);
        put("christmassubscription", christmasIdx);


        Integer petsIdx = 3;
        put("partypets", petsIdx);
        put("partypets199", petsIdx);
        put("partypets299", petsIdx);
        put("partypetssubscription", petsIdx);

        Integer makeupIdx = 1;
        put("beautymakeup", makeupIdx);
        put("beautymakeup199", makeupIdx);
        put("beautymakeup299", makeupIdx);
        put("beautymakeupsubscription", makeupIdx);


        Integer birthdayIdx = 2;
        put("birthday", birthdayIdx);
        put("birthday199", birthdayIdx);
        put("birthday299", birthdayIdx);
        put("birthdaysubscription", birthdayIdx);

        Integer iceCityIdx = 6;
        put("icecity", iceCityIdx);
        put("icecity199", iceCityIdx);
        put("icecity299", iceCityIdx);

        Integer romanticIslandIdx = 7;
        put("romanticisland", romanticIslandIdx);
        put("romanticisland199", romanticIslandIdx);
        put("romanticisland299", romanticIslandIdx);

        Integer luxuryFashionIdx = 10;
        // This key has uppercase letters and two spaces, so it matches only a lookup string
        // written exactly that way. The lowercase keys below cover the usual form.
        put("LUXURY  FASHION", luxuryFashionIdx);
        put("luxuryfashion", luxuryFashionIdx);
        put("luxuryfashion199", luxuryFashionIdx);
        put("luxuryfashion299", luxuryFashionIdx);

        // tutuslots exists only in this map and has no entry in the resource map.
        put("tutuslots", 8);
        put("babyroom", 9);
    }};
}
