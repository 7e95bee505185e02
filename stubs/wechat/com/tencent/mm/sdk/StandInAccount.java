// Stand-in for the WeChat SDK (not the real SDK): reads the stand-in account from account.properties beside this class.
package com.tencent.mm.sdk;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class StandInAccount {

	public static Properties read() {
		Properties account = new Properties();
		try (Reader in = new InputStreamReader(StandInAccount.class.getResourceAsStream("account.properties"), StandardCharsets.UTF_8)) {
			account.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return account;
	}
}
