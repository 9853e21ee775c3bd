/*
 * Mutable record of one saved desktop login: address, port kept as text, domain, username,
 * password, and a default flag that starts false. The tests fill it through the setters and expect
 * the flag and the list order to survive a write and read through LoginUserMsg.
 */
package cn.zenmeto.xiaozhi.tv.model;

public class User {

	private String address;
	private String port;
	private String domain;
	private String username;
	private String password;
	private boolean isDefault;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
