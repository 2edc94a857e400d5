package de.valdenia.appcreator.config;

import java.io.Serializable;

/**
 * Its settings are filled by ConfigXmlHandler from the Advertising and Promotion sections.
 */
public class Advertising implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public enum Network {
		NONE,
		ADWHIRL,
		ADMOB
	}
	
	public Network network;
	public String key;
	public boolean appWallEnabled;
	
	boolean adbarEnabled;
	
	/**
	 * Follows the network setting only; the adbarEnabled field is never read here. A config without
	 * an Advertising section leaves the network null, which shows no ad bar either.
	 */
	public boolean isAdbarEnabled() {
		return (network != null && network != Network.NONE);
	}
	
	@Override
	public String toString() {
		return "Advertising [network=" + network + ", key=" + key + ", appWallEnabled=" + appWallEnabled + ", adbarEnabled=" + adbarEnabled + "]";
	}
}
