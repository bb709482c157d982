/*
 * Checks that a set of files under the app's files directory carry valid RSA signatures. Each
 * static entry point builds index-aligned lists of data files and signature files and first
 * requires that the digest of one fixed file equals an expected value. It then hashes every data
 * file with sampleHash through computeHashes, reads the matching hex-text signature file, and
 * passes hash and signature to verifySignature. The first failing step returns false. The arrays
 * paths, signaturePaths and hashes are parallel by index, so hashes must be computed after the
 * last addPath call and before the loop reads it.
 */
package app.nativeloader;

import crypto.rsa.DecodingException;
import crypto.rsa.Hex;
import crypto.rsa.RsaCertificate;
import crypto.rsa.RsaSignatureVerifier;
import crypto.rsa.XorStringDecoderA;
import crypto.rsa.XorStringDecoderC;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solrelia.smartmedic.core.Config;
import com.solrelia.smartmedic.core.StorageHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class FileVerifier {

	/**
	 * Data file paths; entry i is checked against the signature stored at signaturePaths[i].
	 */
	String[] paths;
	String[] signaturePaths;
	/**
	 * Null until computeHashes runs; then it holds one hash string per entry of paths, in the same
	 * order.
	 */
	String[] hashes;

	/**
	 * The arrays are stored without copying, so the caller's arrays stay in use until addPath or
	 * addSignaturePath replaces them with longer copies.
	 */
	public FileVerifier(String[] paths, String[] signaturePaths) {
		this.paths = paths;
		this.signaturePaths = signaturePaths;
	}

	/**
	 * Grows paths by one slot per call, copying every existing entry. It must be paired with
	 * addSignaturePath so that index i still pairs a file with its signature.
	 */
	private void addPath(String path) {
		String[] newPaths = new String[paths.length + 1];
		for (int i = 0; i < paths.length; i++) {
			newPaths[i] = paths[i];
		}
		newPaths[paths.length] = path;
		paths = newPaths;
	}

	/**
	 * @param longKey
	 *            whether the signatures are 512 instead of 256 bytes long.
	 * @return whether all files passed the signature check.
	 */
	public static boolean verifyWithKey(Context context, String encLocalPrivateConfig, String encLocalPublicConfig, boolean longKey) {
		// Verifies one caller-supplied data file against one caller-supplied signature file,
		// logging each step through DebugLog without checking any flag. The gate file and expected
		// digest are fixed paths and values, not the arguments.
		String filesRoot = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
		String[] paths = {encLocalPrivateConfig};
		String[] signaturePaths = {encLocalPublicConfig};
		FileVerifier fileVerifier = new FileVerifier(paths, signaturePaths);

		// digestFile returns an empty string when the file is missing or the algorithm is
		// unavailable. In that case the comparison below fails and verification stops before any
		// signature is read.
		String privateConfDigest = fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString());

		// The comparison ignores case because digestFile always produces upper-case hex.
		if (!privateConfDigest.equalsIgnoreCase(XorStringDecoderC.decode(""))) {
			DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString())).toString());
			return false;
		}

		DebugLog.log("", XorStringDecoderA.decode(""));
		fileVerifier.computeHashes();
		DebugLog.log("", XorStringDecoderC.decode(""));
		// Stops at the first file that fails. True is reached only after every entry of hashes has
		// passed all checks.
		for (int i = 0; i < fileVerifier.hashes.length; i++) {
			DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.signaturePaths[i]).toString());
			byte[] digestBytes = fileVerifier.readFile(fileVerifier.signaturePaths[i]);
			DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
			if (digestBytes == null) {
				return false;
			}
			// The signature file holds hex text, two characters per byte. 1024 characters
			// therefore give a 512-byte signature for the long key, and 512 characters give 256
			// bytes otherwise.
			if (longKey && digestBytes.length != 1024) {
				return false;
			}
			if (!longKey && digestBytes.length != 512) {
				return false;
			}

			// A null result from Hex.fromHex is treated as a failed check. The decoded length must
			// also match the key size.
			byte[] signatureBytes = Hex.fromHex(digestBytes);
			if (signatureBytes == null) {
				return false;
			}
			if (longKey && signatureBytes.length != 512) {
				return false;
			}
			if (!longKey && signatureBytes.length != 256) {
				return false;
			}
			// The hex text is decoded again for the call. Any nonzero return from verifySignature
			// counts as a failed signature.
			if (fileVerifier.verifySignature(fileVerifier.hashes[i], Hex.fromHex(digestBytes), context) != 0) {
				DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(digestBytes).toString());
				DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(i).append(XorStringDecoderA.decode("")).append(fileVerifier.hashes[i]).toString());
				return false;
			}
			DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
			DebugLog.log("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(i).append(XorStringDecoderC.decode("")).append(fileVerifier.hashes[i]).toString());

		}
		return true;
	}

	/**
	 * @return whether all files passed the signature check.
	 */
	static boolean verifyNativeLibs(Context context, String assetPath, boolean longKey) {
		String filesRoot = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
		// archString is chosen by whether the device's primary ABI string contains a given value,
		// and it only affects the second signature path in the long-key set.
		String archString = Build.CPU_ABI.contains(XorStringDecoderA.decode("")) ? XorStringDecoderC.decode("") : "";
		// Index 0 of each list is a fixed file and index 1 depends on assetPath, so paths[i] and
		// signaturePaths[i] must stay in the same order.
		String[] paths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString(), new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).append(assetPath).append(XorStringDecoderA.decode("")).toString()};
		String[] signaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString(), new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).append(archString).append(XorStringDecoderC.decode("")).toString()};

		String[] paths2 = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString(), new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).append(assetPath).append(XorStringDecoderA.decode("")).toString()};
		String[] signaturePaths2 = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString(), new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).append(assetPath).append(XorStringDecoderC.decode("")).toString()};
		String[] commonPaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] commonSignaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};
		String[] globalPaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] globalSignaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};

		FileVerifier fileVerifier;
		// longKey selects both the required file set and the optional set appended below. The
		// short-key branch replaces the optional lists with the global ones.
		if (longKey) {
			fileVerifier = new FileVerifier(paths, signaturePaths);
		} else {
			fileVerifier = new FileVerifier(paths2, signaturePaths2);
			commonPaths = globalPaths;
			commonSignaturePaths = globalSignaturePaths;
		}

		// add these paths only if the files exist and are not empty
		for (int i = 0; i < commonPaths.length; i++) {
			File cf = new File(commonPaths[i]);
			if (cf.exists()) {
				if (cf.length() > 0) {
					// Optional files are appended together with their signature path, so a missing
					// or empty optional file is skipped rather than failing verification.
					fileVerifier.addPath(commonPaths[i]);
					fileVerifier.addSignaturePath(commonSignaturePaths[i]);
				}
			}
		}

		// This is the same digest gate as in verifyWithKey. Here the log output appears only when
		// Config.debugLogging is set.
		String privateConfDigest = fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString());

		if (!privateConfDigest.equalsIgnoreCase(XorStringDecoderC.decode(""))) {
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString())).toString());
			return false;
		}

		if (Config.debugLogging)
			Log.d("", XorStringDecoderA.decode(""));
		fileVerifier.computeHashes();
		if (Config.debugLogging)
			Log.d("", XorStringDecoderC.decode(""));
		// The loop and its length rules match verifyWithKey: 1024 or 512 hex characters, decoding
		// to 512 or 256 bytes.
		for (int i = 0; i < fileVerifier.hashes.length; i++) {
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.signaturePaths[i]).toString());
			byte[] digestBytes = fileVerifier.readFile(fileVerifier.signaturePaths[i]);
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
			if (digestBytes == null) {
				return false;
			}
			if (longKey && digestBytes.length != 1024) {
				return false;
			}
			if (!longKey && digestBytes.length != 512) {
				return false;
			}

			byte[] signatureBytes = Hex.fromHex(digestBytes);
			if (signatureBytes == null) {
				return false;
			}
			if (longKey && signatureBytes.length != 512) {
				return false;
			}
			if (!longKey && signatureBytes.length != 256) {
				return false;
			}
			if (fileVerifier.verifySignature(fileVerifier.hashes[i], Hex.fromHex(digestBytes), context) != 0) {
				if (Config.debugLogging) {
					Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(digestBytes).toString());
					Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(i).append(XorStringDecoderA.decode("")).append(fileVerifier.hashes[i]).toString());
				}
				return false;
			}
			if (Config.debugLogging) {
				Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(i).append(XorStringDecoderC.decode("")).append(fileVerifier.hashes[i]).toString());
			}

		}
		return true;
	}

	public static boolean verifyInstalledFiles(Context context, boolean longKey) {
		// Has the same shape as verifyNativeLibs but with one required file per key size and no
		// assetPath component. Optional files again join only if they exist and are non-empty.
		String filesRoot = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
		String archString = Build.CPU_ABI.contains(XorStringDecoderA.decode("")) ? XorStringDecoderC.decode("") : "";
		String[] paths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] signaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};

		String[] paths2 = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] signaturePaths2 = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};
		String[] commonPaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] commonSignaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};
		String[] globalPaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString()};
		String[] globalSignaturePaths = {new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString()};

		FileVerifier fileVerifier;
		if (longKey) {
			fileVerifier = new FileVerifier(paths, signaturePaths);
		} else {
			fileVerifier = new FileVerifier(paths2, signaturePaths2);
			commonPaths = globalPaths;
			commonSignaturePaths = globalSignaturePaths;
		}

		// add these paths only if the files exist and are not empty
		for (int i = 0; i < commonPaths.length; i++) {
			File cf = new File(commonPaths[i]);
			if (cf.exists()) {
				if (cf.length() > 0) {
					fileVerifier.addPath(commonPaths[i]);
					fileVerifier.addSignaturePath(commonSignaturePaths[i]);
				}
			}
		}

		// Everything below repeats the gate, hashing and per-file signature loop of
		// verifyNativeLibs.
		String privateConfDigest = fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderA.decode("")).toString());

		if (!privateConfDigest.equalsIgnoreCase(XorStringDecoderC.decode(""))) {
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.digestFile(new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString())).toString());
			return false;
		}

		if (Config.debugLogging)
			Log.d("", XorStringDecoderA.decode(""));
		fileVerifier.computeHashes();
		if (Config.debugLogging)
			Log.d("", XorStringDecoderC.decode(""));
		for (int i = 0; i < fileVerifier.hashes.length; i++) {
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(fileVerifier.signaturePaths[i]).toString());
			byte[] digestBytes = fileVerifier.readFile(fileVerifier.signaturePaths[i]);
			if (Config.debugLogging)
				Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
			if (digestBytes == null) {
				return false;
			}
			if (longKey && digestBytes.length != 1024) {
				return false;
			}
			if (!longKey && digestBytes.length != 512) {
				return false;
			}

			byte[] signatureBytes = Hex.fromHex(digestBytes);
			if (signatureBytes == null) {
				return false;
			}
			if (longKey && signatureBytes.length != 512) {
				return false;
			}
			if (!longKey && signatureBytes.length != 256) {
				return false;
			}
			if (fileVerifier.verifySignature(fileVerifier.hashes[i], Hex.fromHex(digestBytes), context) != 0) {
				if (Config.debugLogging) {
					Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(digestBytes).toString());
					Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(i).append(XorStringDecoderA.decode("")).append(fileVerifier.hashes[i]).toString());
				}
				return false;
			}
			if (Config.debugLogging) {
				Log.d("", new StringBuilder().insert(0, XorStringDecoderC.decode("")).append(digestBytes).toString());
				Log.d("", new StringBuilder().insert(0, XorStringDecoderA.decode("")).append(i).append(XorStringDecoderC.decode("")).append(fileVerifier.hashes[i]).toString());
			}

		}
		return true;
	}

	/**
	 * Counterpart of addPath for signature files. Calling one without the other shifts every later
	 * pair out of alignment.
	 */
	private void addSignaturePath(String path) {
		String[] newSignaturePaths = new String[signaturePaths.length + 1];
		for (int i = 0; i < signaturePaths.length; i++) {
			newSignaturePaths[i] = signaturePaths[i];
		}
		newSignaturePaths[signaturePaths.length] = path;
		signaturePaths = newSignaturePaths;
	}

	// 0:= successful verification
	int verifySignature(String toBeSigned, byte[] ourSignature, Context context) {
		// Returns 0 for a valid signature and a nonzero value otherwise. The certificate used by
		// the fallback is read from a fixed file under the files directory.
		String filesRoot = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
		String PEMfileName = new StringBuilder().insert(0, filesRoot).append(XorStringDecoderC.decode("")).toString();

		byte[] signatureBytes = new byte[256];
		byte[] signatureBytes2 = new byte[256];
		// ourSignature must hold at least 256 bytes or arraycopy throws. The first 256 bytes go to
		// the certificate check and, for a 512-byte input, bytes 256 to 511 go to the built-in key
		// check.
		System.arraycopy(ourSignature, 0, signatureBytes, 0, 256);
		if (ourSignature.length == 512)
			System.arraycopy(ourSignature, 256, signatureBytes2, 0, 256);

		int result = 0;
		try {
			// Only a 512-byte input tries the key built from the hex modulus and exponent values.
			// A 256-byte input sets result to -1 here, so the certificate check alone decides it.
			if (ourSignature.length == 512) {
				BigInteger bigIntModulus = new BigInteger(XorStringDecoderA.decode(""), 16);
				BigInteger bigIntPrivateExponent = new BigInteger(XorStringDecoderC.decode(""), 16);
				RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
				KeyFactory keyFactory = KeyFactory.getInstance(XorStringDecoderA.decode(""));
				// Generating the RSA public key
				RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);

				Signature signature = Signature.getInstance(XorStringDecoderC.decode(""));

				signature.initVerify(pubKey);
				// The signed data is the hash string's bytes in the platform default charset, and
				// the same bytes are passed to the certificate check.
				signature.update((toBeSigned).getBytes());
				if (!signature.verify(signatureBytes2)) {
					result = -1;
				}
			} else {
				result = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the key or verifying, such as a bad hex value or unknown
			// algorithm name, is folded into -1 so the fallback runs.
			result = -1;
		}
		// Runs whenever the first check did not return 0. For a 512-byte input whose second half
		// verifies, the certificate file is never opened.
		if (result != 0) {
			// fall back to the certificate stored in the files directory
			File certif = new File(PEMfileName);
			int size = (int) certif.length();
			FileInputStream in = null;
			try {
				in = new FileInputStream(certif);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Without the certificate file, the -1 from the first check is returned.
				return result;
			}
			DataInputStream dataIn = new DataInputStream(in);
			byte[] certificatePart = new byte[size];
			try {
				// If readFully fails, the buffer keeps whatever was read plus zeros, and
				// certificate parsing still proceeds on it.
				dataIn.readFully(certificatePart);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				dataIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			RsaCertificate cert = null;
			try {
				cert = new RsaCertificate(certificatePart);
			} catch (DecodingException e1) {
				e1.printStackTrace();
				return result;
			}

			RsaSignatureVerifier verifier = new RsaSignatureVerifier();
			try {
				// The verifier's return value becomes the result. If it throws DecodingException,
				// result stays at the earlier -1.
				result = verifier.verify(cert.getPublicKey(), (toBeSigned).getBytes(), signatureBytes);
			} catch (DecodingException e) {
				e.printStackTrace();
			}
		}
		Hex h = new Hex();
		return result;
	}

	/**
	 * Hashes the whole file in memory with the algorithm named by XorStringDecoderA and returns it
	 * as upper-case hex. It returns an empty string when the file is missing or the algorithm is
	 * unavailable.
	 */
	String digestFile(String path) {

		byte[] data = readFile(path);
		if (data == null) {
			return "";
		}

		byte[] digestBytes = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(XorStringDecoderA.decode(""));
			digest.update(data);
			digestBytes = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (digestBytes == null) {
			return "";
		}
		return Hex.toHexUpper(digestBytes);
	}

	// Precondition: paths are properly set
	boolean computeHashes() {
		// Replaces hashes with a new array sized to the current paths. It must therefore run after
		// all addPath calls and before verification reads hashes or signaturePaths by the same
		// index.
		hashes = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// sampleHash returns an empty string, never null, for a missing or unreadable file, so
			// the copy below does not throw.
			String digest = sampleHash(paths[i]);
			hashes[i] = new String(digest);
		}
		return true;
	}

	/**
	 * Returns null when the file does not exist or cannot be opened. Otherwise it returns a buffer
	 * sized to the file length, filled by one read call, even if that read raised an IOException.
	 */
	byte[] readFile(String path) {
		File rsaPublicSignatureFile = new File(path);
		if (rsaPublicSignatureFile.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(rsaPublicSignatureFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (in == null)
				return null;
			int length = (int) rsaPublicSignatureFile.length();
			byte[] bytes = new byte[length];
			try {
				in.read(bytes, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				ZipUtils.closeInput(in);
			}
			return bytes;
		} else { // file does not exist
			return null;
		}
	}

	// hashes files up to 120 KB completely, larger ones by their first, middle and last 40 KB
	String sampleHash(String path) {
		Hex h = new Hex();
		File file = new File(path);
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (in == null)
				return "";

			// Reads in 40960-byte blocks. Files of at most 122880 bytes are hashed entirely, and
			// larger files are sampled as three blocks.
			byte[] data = new byte[40 * 1024];
			try {
				MessageDigest hashSum = MessageDigest.getInstance(XorStringDecoderC.decode(""));
				if (file.length() <= 120 * 1024) {
					int length;
					while ((length = in.read(data)) != -1) {
						hashSum.update(data, 0, length);
					}
				} else {
					int length;
					int offset = data.length;
					int sum = 0;
					// A block is added to the digest only once sum reaches data.length, and the
					// loop then breaks.
					while ((length = in.read(data, 0, offset)) != -1) {
						sum = sum + length;
						if (sum == data.length) {
							hashSum.update(data, 0, length);
						}
						if (sum == data.length)
							break;
						offset = -sum;
					}
					// Example for a 204800-byte file: jump = 102400 - 20480 = 81920. After the
					// first block the stream is at 40960, so the skip moves it to 122880 and the
					// second block covers 122880 to 163840.
					long jump = ((int) file.length()) / 2 - data.length / 2;
					in.skip(jump);
					sum = 0;
					offset = data.length;
					while ((length = in.read(data, 0, offset)) != -1) {
						sum = sum + length;
						if (sum == data.length) {
							hashSum.update(data, 0, length);
						}
						if (sum == data.length)
							break;
						offset = -sum;
					}
					// Continuing the example: jump = 204800 - (81920 + 40960) - 81920 = 0. The
					// third block therefore covers 163840 to 204800, the last 40960 bytes.
					jump = file.length() - (jump + data.length) - 2 * data.length;
					in.skip((int) jump);
					sum = 0;
					offset = data.length;
					while ((length = in.read(data, 0, offset)) != -1) {
						sum = sum + length;
						if (sum == data.length) {
							hashSum.update(data, 0, length);
						}
						if (sum == data.length)
							break;
						offset = -sum;
					}
				}
				// The result is upper-case hex, the same form digestFile produces, and it is the
				// string that verifySignature checks.
				byte[] res = hashSum.digest();
				return Hex.toHexUpper(res);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} finally {
				StorageHelper.closeQuietly(in);
			}
			// Reached after an IOException or an unavailable algorithm; the stream has already
			// been closed by the finally block.
			return "";
		} else { // file does not exist
			return "";
		}
	}

}
