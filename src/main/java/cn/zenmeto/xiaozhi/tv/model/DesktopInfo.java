/*
 * Read-only holder of one desktop's ip, port, domain, username and password, all strings,
 * including the port; this class never assigns them.
 */
package cn.zenmeto.xiaozhi.tv.model;

public class DesktopInfo {

	private String ip;
	private String port;
	private String domain;
	private String username;
	private String password;

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
