/*
 * Hands out one Logger per class name, building each on first request by reflection from the class
 * named in defaultInstance through its public String constructor, and caches it in a concurrent
 * map. configure changes that class name only for loggers not yet cached, and any reflection
 * failure surfaces as a RuntimeException.
 */
package com.zalrino.message.io.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LoggerFactory {


    private static final Map<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();
    
    private static String defaultInstance = "com.zalrino.message.io.logger.JdkLogger";

    /**
     * 得到日志实例
     * 
     * @param clazz 日志的唯一键
     * @return 日志实例
     */
    public static Logger getLogger(Class<?> clazz) {
        if (!loggerMap.containsKey(clazz.getName())) {
            Logger logger = null;
            try {
            	logger = (Logger) Class.forName(defaultInstance).getConstructor(String.class).newInstance(clazz.getName());
                loggerMap.put(clazz.getName(),logger);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return logger;
        }
        return loggerMap.get(clazz.getName());
    }
    
    public static void configure(String defaultInstance) {
    	LoggerFactory.defaultInstance = defaultInstance;
    }

}
