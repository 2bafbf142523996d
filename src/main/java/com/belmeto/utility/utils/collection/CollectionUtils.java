/*
 * Static helpers that create a collection or map of a caller-chosen class and fill it from an
 * array, a small XML property document or another map, plus a merge of maps whose values are
 * String arrays. Target classes are instantiated reflectively, with ArrayList or HashMap used when
 * that fails or gives the wrong kind.
 */
package com.belmeto.utility.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CollectionUtils {
    /**
     * Fills a new targetClass instance with the array elements in order; a null source leaves it
     * empty. Any instantiation exception is printed and replaced by an ArrayList, as is a class
     * that is not a Collection.
     */
    @SuppressWarnings("unchecked")
    public static Collection array2Collection(Object[] source, Class targetClass) {

        Collection ret = null;

        try {
            Object instance = targetClass.newInstance();

            if (instance instanceof Collection) {
                ret = (Collection)instance;
            } else {
                ret = new ArrayList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = new ArrayList();
        }

        if (source != null) {
            for (Object o : source) {
                ret.add(o);
            }
        }

        return ret;
    }

    /**
     * Reads root > prop > entry key="k" > value elements into the map, so the sample in main gives
     * table=repair, pk=repair_id and mapping=status_id=status_id. An empty string skips parsing; a
     * parse error or missing element is printed and the map keeps the entries put before it.
     */
    @SuppressWarnings("unchecked")
    public static Map xml2Map(String xml, Class targetMapClass) {
        Map ret = null;

        try {
            Object instance = targetMapClass.newInstance();

            if (instance instanceof Map) {
                ret = (Map)instance;
            } else {
                ret = new HashMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = new HashMap();
        }

        if (!xml.equals("")) {
            Document doc = null;
            try {
                doc = DocumentHelper.parseText(xml);

                List<Element> entryList = doc.getRootElement().element("prop").elements("entry");

                for (Element entry : entryList) {
                    ret.put(entry.attribute("key").getText(), entry.element("value").getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 合併Map
     * @param oriMap
     * @param targetMap
     */
    public static void mergeMap(Map<String, String[]> oriMap, Map<String, String[]> targetMap) {
        // No key is overridden and isOver is false, so every key found in both maps gets its
        // arrays appended.
        mergeMap(oriMap, targetMap, false, null);
    }

    /**
     * 合併Map
     * @param oriMap
     * @param targetMap
     * @param isOver
     * @param overrideArray
     */
    public static void mergeMap(Map<String, String[]> oriMap, Map<String, String[]> targetMap, boolean isOver, String[] overrideArray) {
        // Keys absent from oriMap take targetMap's array object itself; keys named in
        // overrideArray are replaced, even when isOver is true; for other shared keys isOver true
        // keeps the original array, and false stores original values then new ones, so {"a"} and
        // {"b","c"} give {"a","b","c"}. oriMap changes in place.
        for (String key : targetMap.keySet()) {
            String[] ori = oriMap.get(key);

            if (ori == null) {
                oriMap.put(key, targetMap.get(key));
            } else {
                boolean isOverride = false;

                if (overrideArray != null) {
                    for (String name : overrideArray) {
                        if (key.equals(name)) {
                            isOverride = true;
                            oriMap.put(key, targetMap.get(key));
                        }
                    }
                }

                if (isOverride) {
                    continue;
                }

                if (isOver) {
                    continue;
                }

                String[] value = targetMap.get(key);

                String[] newArray = new String[ori.length + value.length];

                System.arraycopy(ori, 0, newArray, 0, ori.length);

                for (int i = 0; i < value.length; i++) {
                    newArray[ori.length + i] = value[i];
                }

                oriMap.put(key, newArray);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void cloneMap(Map oriMap, Map targetMap) {
        // Copies each entry, replacing targetMap entries with equal keys; keys and values are
        // shared, not copied.
        for (Object key : oriMap.keySet()) {
            targetMap.put(key, oriMap.get(key));
        }
    }

    public static void main(String[] args) {
        String[] array = {"aa","bb","cc"};
        Collection coll = CollectionUtils.array2Collection(array, LinkedHashSet.class);
        for (Object obj : coll) {
            System.out.println(obj.toString());
        }
        
        Map map = xml2Map("<record>\n" +
                "        <prop>\n" +
                "            <entry key=\"table\">\n" +
                "                <value>repair</value>\n" +
                "            </entry>\n" +
                "            <entry key=\"pk\">\n" +
                "                <value>repair_id</value>\n" +
                "            </entry>\n" +
                "            <entry key=\"mapping\">\n" +
                "                <value>status_id=status_id</value>\n" +
                "            </entry>\n" +
                "        </prop>\n" +
                "    </record>", HashMap.class);
        for (Object obj : map.keySet()) {
            System.out.println(String.valueOf(obj) + "=" + map.get(obj));
        }
    }
}
