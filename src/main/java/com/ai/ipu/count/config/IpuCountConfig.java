/*
 * Builds a map from monitored class name to Delegate by parsing count-config XML. The map is
 * loaded lazily on the first getCountConfigMap call and cached in a static field. init reads the
 * optional custom file, then the required default file, each from the classpath first and from a
 * file path second. It merges the two so that custom entries replace default ones for the same
 * class. loadConfig turns monitor, count and method elements into Delegate objects.
 */
package com.ai.ipu.count.config;

import android.util.Xml;

import com.ai.ipu.count.proxy.Delegate;
import com.ai.ipu.count.util.IpuCountConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 配置文件加载类
 * 自定义配置文件 assets/count-config.xml
 * 默认配置文件 count-config.xml
 * 先从类路径读取, 找不到时再从文件读取
 *
 */
public class IpuCountConfig {
    private static String DEFAULT_CONFIG_FILE = "count-config.xml";
    private static String DEFINE_CONFIG_FILE = "assets/count-config.xml";

    private static String TAG_MONITOR = "monitor";
    private static String TAG_COUNT = "count";
    private static String TAG_METHOD = "method";

    private static String ATTR_CLASS = "class";

    /**
     * Null until the first getCountConfigMap call; never null afterwards.
     */
    private static Map<String, Delegate> countConfigMap = null;

    private static void init() throws Exception {
        countConfigMap = new HashMap<String, Delegate>();

        InputStream in = null;
        Map<String, Delegate> defineCountConfigMap = null;
        try {
            in = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFINE_CONFIG_FILE);

            // 自定义配置文件可以没有
            if (in == null && new File(DEFINE_CONFIG_FILE).exists()) {
                in = new FileInputStream(new File(DEFINE_CONFIG_FILE));
            }

            if (in != null) {
                defineCountConfigMap = loadConfig(in);
            }

        } finally {
            if (in != null) {
                in.close();
            }
        }

        if(defineCountConfigMap != null){
            countConfigMap.putAll(defineCountConfigMap);
        }

        Map<String, Delegate> defaultCountConfigMap = null;
        try {
            in = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE);

            // The default file is required: if it is neither a classpath resource nor an existing
            // file, FileInputStream throws and the whole load fails.
            if (in == null) {
                in = new FileInputStream(new File(DEFAULT_CONFIG_FILE));
            }

            defaultCountConfigMap = loadConfig(in);

        } finally {
            if (in != null) {
                in.close();
            }
        }

        if(defaultCountConfigMap != null){
            // 同一个类以自定义配置为准
            defaultCountConfigMap.putAll(countConfigMap);
            countConfigMap = defaultCountConfigMap;
        }
    }

    /**
     * Walks the pull-parser events once. A monitor element sets the aspect name for count elements
     * nested in it. Each count element opens a Delegate that collects the text of its method
     * children, and the Delegate is stored when count closes. For example, a monitor with class M
     * holding a count with class C and a method element run yields C mapped to Delegate(C, M) with
     * method run. A count outside any monitor gets a null aspect.
     */
    private static Map<String, Delegate> loadConfig(InputStream in) throws Exception{
        XmlPullParser parser = Xml.newPullParser();
        Map<String, Delegate> configMap = null;
        parser.setInput(in, IpuCountConstant.UTF_8);
        Delegate mDelegate = null;
        String aspectName = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    configMap = new HashMap<String, Delegate>();
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (TAG_MONITOR.equals(tagName)) {
                        aspectName = parser.getAttributeValue(null, ATTR_CLASS);
                    } else if (TAG_COUNT.equals(tagName)) {
                        String className = parser.getAttributeValue(null, ATTR_CLASS);
                        // The duplicate check covers only count elements already closed in this
                        // same file; a class repeated across the custom and default files is
                        // allowed and merged by init.
                        if (configMap.get(className) != null) {
                            throw new XmlPullParserException("Can't define multiple class : \"" + className + "\" in count-config.xml");
                        }
                        mDelegate = new Delegate(className, aspectName);
                    } else if (TAG_METHOD.equals(tagName) && mDelegate != null) {
                        // Advances to the element's text; the loop's own next call then moves past
                        // it.
                        parser.next();
                        String methodName = parser.getText();
                        mDelegate.addMethod(methodName);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if (TAG_MONITOR.equals(endTag) && aspectName != null) {
                        aspectName = null;
                    } else if (TAG_COUNT.equals(endTag) && mDelegate != null) {
                        configMap.put(mDelegate.getClassName(), mDelegate);
                        mDelegate = null;
                    }
            }
            eventType = parser.next();
        }

        return configMap;
    }

    public static Map<String, Delegate> getCountConfigMap() {
        if (countConfigMap == null) {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
                countConfigMap = new HashMap<String, Delegate>();
            }
        }

        return countConfigMap;
    }
}
