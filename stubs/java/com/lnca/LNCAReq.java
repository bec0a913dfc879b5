// Stand-in for the CA certificate library (a device-backed signing library), as a plain class.
// Its certificate store is the file lnca.db in the directory given to InitwithPath; the app copies
// it there from its assets. lnca.db is UTF-8 text: lines starting with '#' and blank lines are
// skipped, every other line holds one certificate as
//     <certificate id>:<base64 of the certificate bytes>
// SignData "signs" by filling bytesigned with SHA-256(cert bytes followed by data bytes); the CA
// server stand-in checks signed == base64(SHA-256(cert || rand)).
// Return codes: 0 success, ERR_DB no readable lnca.db, ERR_NOT_INIT store not loaded,
// ERR_PIN empty PIN, ERR_CERT_NOT_FOUND no certificate with that id, ERR_SIGN signing failed.
package com.lnca;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class LNCAReq {

	public static final int ERR_DB = 1;
	public static final int ERR_NOT_INIT = 2;
	public static final int ERR_PIN = 3;
	public static final int ERR_CERT_NOT_FOUND = 4;
	public static final int ERR_SIGN = 5;

	/** GetCertByid 取得的证书 */
	public byte[] bytecert;
	/** SignData 的签名结果 */
	public byte[] bytesigned;

	private Map<String, byte[]> certs;

	/**
	 * 读取目录下的 lnca.db
	 */
	public int InitwithPath(String dir) {
		File db = new File(dir, "lnca.db");
		if (!db.isFile()) {
			return ERR_DB;
		}
		Map<String, byte[]> loaded = new LinkedHashMap<String, byte[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(db), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int colon = line.indexOf(':');
				if (colon <= 0) {
					return ERR_DB;
				}
				loaded.put(line.substring(0, colon), Base64.decode(line.substring(colon + 1), Base64.DEFAULT));
			}
		} catch (Exception e) {
			return ERR_DB;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		certs = loaded;
		return 0;
	}

	/**
	 * 校验PIN：非空即通过
	 */
	public int CheckPIN(byte[] pin) {
		if (certs == null) {
			return ERR_NOT_INIT;
		}
		return pin != null && pin.length > 0 ? 0 : ERR_PIN;
	}

	public int GetCertNum() {
		return certs == null ? 0 : certs.size();
	}

	/**
	 * 按证书id取证书放入 bytecert；第二个参数（调用方传1）此处不用
	 */
	public int GetCertByid(byte[] id, int type) {
		if (certs == null) {
			return ERR_NOT_INIT;
		}
		byte[] cert = id == null ? null : certs.get(new String(id));
		if (cert == null) {
			return ERR_CERT_NOT_FOUND;
		}
		bytecert = cert.clone();
		return 0;
	}

	/**
	 * bytesigned = SHA-256(cert || data)
	 */
	public int SignData(byte[] cert, byte[] data) {
		if (cert == null || data == null) {
			return ERR_SIGN;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(cert);
			digest.update(data);
			bytesigned = digest.digest();
			return 0;
		} catch (Exception e) {
			return ERR_SIGN;
		}
	}
}
