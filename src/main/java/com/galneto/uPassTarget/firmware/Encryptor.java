package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.EventHandler;
import com.galneto.uPassTarget.Settings;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class Encryptor {
	/**
	 * encryption object
	 */
	private Cipher cipher;

	/**
	 * key represents the symmetric encryption key
	 */
	private Key key;

	/**
	 * set encryption key
	 */
	public void setKey(String key) {
		// The hex text must decode to a valid AES key length (16, 24 or 32 bytes), or cipher.init
		// in initialize() fails.
		byte[] tmp = DatatypeConverter.parseHexBinary(key);
		this.key = new SecretKeySpec(tmp, "AES");
	}

	/**
	 * read and set encryption key
	 * returns whether a key has been found in the settings
	 */
	public boolean readKey() {
		// Without a stored key, any key set earlier by setKey is kept.
		boolean rc = false;
		String line = new Settings().getEncryptionKey();
		if (line != null) {
			this.setKey(line);
			rc = true;
		}
		return rc;
	}

	/**
	 * prepare this object for use
	 */
	public void initialize() {
		try {
			this.readKey();
			if (cipher == null) {
				// NoPadding means every input to update() must be a multiple of 16 bytes;
				// encryptPadded ensures that.
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
			}
			if (key != null) {
				byte[] iv = new byte[16];
				Arrays.fill(iv, (byte)0);
				// Initialised once; each update() call continues the CBC chain, so the output
				// lines must be decrypted in the same order.
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			}
		}
		catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			EventHandler.setEvent(e, true);
		}
	}

	/**
	 * encrypt given input and append padding
	 */
	public byte[] encryptPadded(byte[] input) {
		// output with padding if necessary
		if (input.length % 16 != 0) {
			// Zero-fills up to the next multiple of 16, e.g. 21 bytes become 32.
			input = Arrays.copyOf(input, (input.length / 16 + 1) * 16);
		}
		return this.encrypt(input);
	}

	/**
	 * encrypt given input without padding
	 */
	public byte[] encrypt(byte[] input) {
		byte[] output = input;
		// Without a key or cipher, the input is returned unencrypted.
		if (key != null && cipher != null) {
			output = cipher.update(input);
		}
		return output;
	}
}
