package com.sellalia.utils;

/**
 * 主要，备用服务器地址列表
 */
public class ServerAddresses {
	/**
	 * 返回主要服务器地址列表
	 * 
	 * @return Server address lists
	 */
	public static String[] getPrimaryServers() {

		// Entries are "host:port" strings. Each call builds a new array, so callers may change it
		// without affecting later calls.
		return localOverride(new String[] { "203.0.113.1:21005",});

	}

	/**
	 * 返回备用服务器地址列表
	 *
	 * @return Server address lists
	 */
	public static String[] getSecondaryServers() {

		return localOverride(new String[] {
				"203.0.113.2:21018",
				"203.0.113.3:21018",

		});

	}

	/**
	 * 返回备用服务器地址列表
	 * 
	 * @return Server address lists
	 */
	public static String[] getBackupServers() {

		return localOverride(new String[] { "203.0.113.4:20005",
				"203.0.113.5:20005",
				"203.0.113.6:20005",
				"server3.example:20005",
				"server2.example:20005",
				"server1.example:20005",
				"203.0.113.7:21005"});

	}

	/**
	 * 运行/测试时由系统属性 qqb.server（"host:port"，如 "127.0.0.1:21005"）指定验证服务器；
	 * 未设置时返回给定的地址列表
	 */
	private static String[] localOverride(String[] servers) {
		String server = System.getProperty("qqb.server");
		return server != null ? new String[] { server } : servers;
	}

}
