/*
 * Static logging hooks with empty bodies, so a call to any of them outputs nothing.
 */
package cn.seldato.skin.manager.util;

/**
 * 日志输出，各方法均为空实现
 */
public class Logger {

	public static void logInfo(String str) 
	{
	}
	
	public static void logWarning(String str) 
	{
	}
	
	public static void logError(String str) 
	{
	}
	
	public static void logTagged(String tag, String msg)
	{
	}
}
