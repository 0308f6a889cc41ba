/*
 * Builds and parses compact session ids whose plaintext is a string of base-64 digits ending in a
 * check digit. create assembles the fields, appends the check digit from getVerifyCode, reverses
 * each half with switchPos and substitutes each character through key with encode. explain undoes
 * that with decode and switchPos, verifies the check digit and reads the fields into a
 * SessionIdInfo; it also accepts two legacy forms, all-digit ids and ids starting with a dot. When
 * a valid earlier id is passed to create, its user id, dates, serial and client id carry over.
 * Serials that are not inherited come from a static counter guarded by a lock.
 */
package com.fennelin.session;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;

/**
 * <pre>
 * SessionId生成与解析
 * 
 * 明文结构：status(1) + createDate(7) + serial(2) + userId(5，可选) + firstDate(7，可选) + cid(可选) + verifyCode(1)
 * 所有数字都用64进制表示：0123456789-_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz
 * 
 * 编码：明文前后两半分别倒序，再按key逐字符替换
 * </pre>
 */
public class SessionId {

	/**
	 * Shortest id that can parse: one status digit, seven date digits, two serial digits and one
	 * check digit, 1+7+2+1.
	 */
	public static final int MIN_LENGTH = 11;

	/**
	 * Create date reported for all-digit legacy ids, which carry no time of their own.
	 */
	public static final long LOGON_DATE = 1167580800000L;
	private static final long OLD_EARLY_DATE = 1167580800000L;
	/**
	 * Lower bound for create dates in encoded ids; any millisecond time from here up to 64^7 has
	 * exactly seven base-64 digits, so explain can read the date from a fixed seven-character
	 * slot.
	 */
	private static final long EARLY_DATE = 1225468800000L;

	/**
	 * The counter wraps before reaching this and serials taken from digits are reduced modulo it,
	 * so they fit in two base-64 digits (64^2 = 4096).
	 */
	private static final long MAX_COUNTER = 4095L;

	/**
	 * Version特征 10000
	 */
	private static final long VERSION = 16L;
	/**
	 * 书签特征 00001
	 */
	private static final long FROM_BOOKMARK = 1L;
	/**
	 * Flag bits; with VERSION always set, status stays between 16 and 31, inside one base-64
	 * digit.
	 */
	private static final long WITH_CID = 2L;
	private static final long WITH_USER_ID = 4L;
	/**
	 * 带上的老sessionId无效
	 */
	private static final long FROM_INVALID = 8L;

	/**
	 * A character's index is its digit value: '0'-'9' are 0-9, '-' is 10, '_' is 11, 'A' is 12.
	 */
	private final static String range = "0123456789-_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * encode writes the character at index i of range as the character at index i of key, so
	 * decode can only invert it if every character of range occurs here exactly once; buildKey
	 * produces such a table.
	 */
	private final static String key = "O3GQ2VEZ_ehzfInBH4jaDvcU9Y1lpX-mKqR6ACWL5xgT0iMrds8SNt7PkbyuowJF";

	/**
	 * 将long型用64进制表示 "0123456789-_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
	 */
	private static String longToNum(long val) {
		return longToCarry(val, range);
	}

	/**
	 * 以64进制表示的字符串转换为long型
	 */
	private static long numToLong(String val) {
		return carryToLong(val, range);
	}

	/**
	 * 将long型用二进制表示
	 */
	@SuppressWarnings("unused")
	private static String longToBin(long val) {
		return longToCarry(val, "01");
	}

	/**
	 * 以二进制表示的字符串转换为long型
	 */
	@SuppressWarnings("unused")
	private static long binToLong(String val) {
		return carryToLong(val, "01");
	}

	/**
	 * 将long型用自定义的进制表示
	 */
	private static String longToCarry(long val, String carryList) {
		int carrySize = carryList.length();
		long div = 0;
		int remain = 0;
		StringBuffer num = new StringBuffer();
		// Digits come out least significant first and are reversed at the end, e.g. 100 gives
		// remainder 36 ('Y') then 1, so "1Y". The do-while gives "0" for zero; a negative value
		// yields a negative remainder and charAt throws.
		do {
			div = val / carrySize;
			remain = ((int) (val % carrySize));
			val = div;
			num.append(carryList.charAt(remain));
		} while (val != 0);
		return num.reverse().toString();
	}

	/**
	 * 以自定义的进制表示的字符串转换为long型
	 */
	private static long carryToLong(String val, String carryList) {
		long num = 0;
		int carrySize = carryList.length();
		long base = 0;
		int multiple = 0;
		int j = val.length();
		for (int i = 0; i < j; i++) {
			// Place value of the digit at i counted from the right; the largest needed, 64^6 for
			// seven-digit dates, is exact as a double. A character missing from carryList gives
			// indexOf -1, so explain checks the id with isCarryString first.
			base = (long) Math.pow(carrySize, j - i - 1);
			multiple = carryList.indexOf(val.charAt(i));
			num += multiple * base;
		}
		return num;
	}

	private static String encode(String val) {
		StringBuffer ret = new StringBuffer();

		int index = 0;
		int j = val.length();
		for (int i = 0; i < j; i++) {
			// One output character per input character, so the length is kept and switchPos in
			// explain splits at the same point.
			index = range.indexOf(val.charAt(i));
			ret.append(key.charAt(index));
		}
		return ret.toString();
	}

	private static String decode(String val) {
		StringBuffer ret = new StringBuffer();
		int index = 0;
		int j = val.length();
		for (int i = 0; i < j; i++) {
			// A character not in key gives index -1 and charAt throws; explain calls this only
			// after the id passes isCarryString against range.
			index = key.indexOf(val.charAt(i));
			ret.append(range.charAt(index));
		}
		return ret.toString();
	}

	private static String switchPos(String val) {
		StringBuffer first = new StringBuffer();
		StringBuffer last = new StringBuffer();

		// Splits at length/2, the longer half on the right for odd lengths; reversing each half
		// twice restores the input, e.g. "abcde" -> "baedc" -> "abcde".
		int index = val.length() / 2;
		first.append(val.substring(0, index));
		last.append(val.substring(index));

		return first.reverse().append(last.reverse()).toString();
	}

	private static boolean isCarryString(String val, String carryList) {
		if (val == null || carryList == null) {
			return false;
		} else {
			// Builds a character class from carryList with each '-' escaped so it is literal, not
			// a range; the * lets an empty string match.
			return val.matches("["
					+ carryList.replaceAll("\\-", "\\\\\\-") + "]*");
		}
	}

	private static long getVerifyCode(String val) {
		long code = 0;
		long weight = 63;
		int l = val.length();
		for (int i = 0; i < l; i++) {
			// Each digit value is weighted by its position and by 63, so the first character never
			// counts; e.g. "H12": 0 + 1*1*63 + 2*2*63 = 315, and 315 % 64 = 59, digit 'v'.
			code = code + numToLong(val.substring(i, i + 1)) * i * weight;
		}
		return code % range.length();
	}

	private static boolean isIp(String ip) {
		return ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
	}

	private static long ip2long(String ip) {
		String[] ips = ip.split("\\.");

		long a = Long.valueOf(ips[0]);
		long b = Long.valueOf(ips[1]);
		long c = Long.valueOf(ips[2]);
		long d = Long.valueOf(ips[3]);

		return (a << 24) | (b << 16) | (c << 8) | d;

	}

	private static String long2ip(long ip) {
		StringBuffer ret = new StringBuffer();
		int[] b = new int[4];
		b[0] = (int) ((ip >> 24) & 0xff);
		b[1] = (int) ((ip >> 16) & 0xff);
		b[2] = (int) ((ip >> 8) & 0xff);
		b[3] = (int) (ip & 0xff);

		ret.append(b[0]).append(".").append(b[1]).append(".").append(b[2])
				.append(".").append(b[3]);
		return ret.toString();
	}

	private static String ipToNum(String val) {
		return longToNum(ip2long(val) % range.length());
	}

	private static String getStatusBit(long bit, long status) {
		return (bit & status) > 0 ? "1" : "0";
	}

	/**
	 * userId 0 and no password, so only the given cid and whatever a valid urlSessionId carries
	 * set the optional fields.
	 */
	public static String createNewId(String cid, String urlSessionId) {
		return create(0L, cid, urlSessionId, "");
	}

	/**
	 * cid is blank here, so a logon id gets a client id only from the old id.
	 */
	public static String createLogonId(long userId, String oldSessionId,
			String password) {
		return create(userId, "", oldSessionId, password);
	}

	private static String create(long userId, String cid, String oldSessionId,
			String password) {
		StringBuffer sessionId = new StringBuffer();
		long firstDate = 0;

		long createDate = System.currentTimeMillis();
		// -1 means no serial was inherited, so one is drawn from the shared counter below.
		long serial = -1;
		long status = 0;

		// The caller's cid is kept only with at least two characters, all from range; otherwise it
		// is blanked and WITH_CID stays unset.
		if (cid != null && cid.length() > 1 && isCarryString(cid, range)) {
			status = status | WITH_CID;
		} else {
			cid = "";
		}

		if (userId > 0) {
			status = status | WITH_USER_ID;
		} else {
			userId = 0;
		}
		status = status | VERSION;

		if (oldSessionId != null && !"".equals(oldSessionId)) {
			SessionIdInfo oldSessionInfo = explain(oldSessionId);

			// 解析老Session Id成功
			if (oldSessionInfo.isValid()) {
				// FROM_BOOKMARK makes explain require a firstDate field; firstDate ends up nonzero
				// on this path because it falls back to the old create date, which every valid
				// parse sets.
				status = status | FROM_BOOKMARK;
				if (oldSessionInfo.getFirstDate() > 0) {
					firstDate = oldSessionInfo.getFirstDate();
				}
				if (oldSessionInfo.getSerialNo() > 0) {
					serial = oldSessionInfo.getSerialNo();
				}

				// 登录
				if (userId > 0) {
					// An old all-digit id carries LOGON_DATE, earlier than explain accepts: keep the new date.
					if (oldSessionInfo.getCreateDate() >= EARLY_DATE) {
						createDate = oldSessionInfo.getCreateDate();
					}

					// An eight-digit password gives serial = value % 4095, e.g. 12345678 % 4095 =
					// 3348; over 13 digits, the first 13 become firstDate and the rest the serial;
					// 9 to 13 digits change nothing.
					if (password != null && password.matches("\\d+")) {
						if (password.length() == 8) {
							serial = Long.valueOf(password) % MAX_COUNTER;
							if (firstDate == 0) {
								firstDate = oldSessionInfo.getCreateDate();
							}
						}
						// 前13位为首次生成时间，其余为序号
						if (password.length() > 13) {
							firstDate = Long.valueOf(password.substring(0, 13));
							serial = Long.valueOf(password.substring(13)) % MAX_COUNTER;
						}
					}

					status = status | WITH_USER_ID;
				}
				// 含有用户信息为登录
				else if (oldSessionInfo.getUserId() > 0) {
					userId = oldSessionInfo.getUserId();
					status = status | WITH_USER_ID;
				}

				if (firstDate == 0) {
					firstDate = oldSessionInfo.getCreateDate();
				}

				// 老Session Id存在cid情况下才允许加进来
				String oCid = oldSessionInfo.getCid();
				// A client id from the old id replaces the caller's one.
				if (oCid != null && oCid.length() > 1) {
					cid = oCid;
					status = status | WITH_CID;
				}

			} else {
				// The old id could not be parsed, so nothing is inherited and only this flag
				// records that one was given.
				status = status | FROM_INVALID;
			}
		}

		// status + createDate + serial + userId + firstDate + cid + verifyCode
		sessionId.append(longToNum(status | VERSION));
		sessionId.append(longToNum(createDate));

		if (serial == -1) {
			// First serial after start is 1, and it wraps to 0 on reaching 4095, so values stay in
			// 0..4094.
			synchronized (lock) {
				counter++;
				if (counter >= MAX_COUNTER) {
					counter = 0;
				}
				serial = counter;
			}

		}
		// Pads to at least two digits and keeps the last two, so a serial of 4096 or more
		// (dot-separated ids do not reduce theirs) keeps only its value modulo 4096.
		String strSerial = "00" + longToNum(serial);
		sessionId.append(strSerial.substring(strSerial.length() - 2));

		if (userId > 0) {
			// Five digits kept; a user id of 64^5 or more keeps only its low five digits.
			String strUserId = "00000" + longToNum(userId);
			sessionId.append(strUserId.substring(strUserId.length() - 5));
		}

		if (firstDate > 0) {
			sessionId.append(longToNum(firstDate));
		}

		// cid has no length field; explain takes everything between firstDate and the check digit
		// as cid.
		sessionId.append(cid);
		sessionId.append(longToNum(getVerifyCode(sessionId.toString())));

		return encode(switchPos(sessionId.toString()));
	}

	public static SessionIdInfo explain(String sessionId) {
		SessionIdInfo info = new SessionIdInfo();
		if (sessionId == null || sessionId.length() < MIN_LENGTH) {
			info.setValid(false);
			return info;
		}

		// Dates up to one day ahead of the local clock are accepted.
		long nextDate = System.currentTimeMillis() + 86400000;

		// 纯数字且长度至少为14，后8位为UserId
		if (sessionId.matches("\\d+") && sessionId.length() >= 14) {
			// Ids of 11 to 13 digits skip this branch and are parsed as encoded ids, since digits
			// belong to range.
			info.setUserId(Long.valueOf(sessionId.substring(sessionId.length()
					- 8)));
			info.setCreateDate(LOGON_DATE);

			info
					.setSerialNo(Long
							.valueOf(sessionId.substring(0, 8)) % MAX_COUNTER);
			info.setValid(true);
			info.setPlainId(sessionId);
			info.setVersion(0);
		}
		else if (sessionId.startsWith(".")) {
			// 以"."分隔的可读sessionId，第三段前13位为创建时间，其余为序号
			String[] oSessInfo = sessionId.split("\\.");
			// E.g. ".a.12345678901234" splits into three parts, the first empty; a third part that
			// is not all digits leaves the result invalid by default.
			if (oSessInfo.length == 3 && oSessInfo[2].length() > 13) {
				String oId = oSessInfo[2];
				if (oId.matches("\\d+")) {
					long oDate = Long.valueOf(oId.substring(0, 13));
					info.setSerialNo(Long.valueOf(oId.substring(13)));
					if (oDate >= OLD_EARLY_DATE && oDate < nextDate) {
						info.setCreateDate(oDate);
						info.setValid(true);
					} else {
						info.setValid(false);
					}
				}
			} else {
				info.setValid(false);
			}

			info.setPlainId(sessionId);
			info.setVersion(0);

		} else if (!isCarryString(sessionId, range)) {
			info.setValid(false);
		}
		else {

			// 解码后还原前后两半的顺序
			String sess = switchPos(decode(sessionId));
			info.setPlainId(sess);
			// 最后一位为校验码
			long verifyCode = numToLong(sess.substring(sess.length() - 1));
			info.setVerifyCode(verifyCode);
			sess = sess.substring(0, sess.length() - 1);

			if (verifyCode != getVerifyCode(sess)) {
				info.setValid(false);
			} else {
				int size = 0;
				// Fixed slots: status at 0, date at 1-7, serial at 8-9; MIN_LENGTH ensures these
				// ten characters exist once the check digit is removed.
				long status = numToLong(sess.substring(size, 1));
				size++;

				String fromBookMark = getStatusBit(FROM_BOOKMARK, status);
				String withCid = getStatusBit(WITH_CID, status);
				String withUserId = getStatusBit(WITH_USER_ID, status);

				// Bits 4 and 5 hold the version; ids from create have 16 set, giving version 1.
				info.setVersion((status & 0x30L) >> 4);
				info.setStatus(status);

				long date = numToLong(sess.substring(size, 8));
				size += 7;

				if (date >= EARLY_DATE && date <= nextDate) {
					info.setCreateDate(date);
					info.setSerialNo(numToLong(sess.substring(size,
							10)));
					size += 2;

					// Optional fields are read in the order create writes them, each behind a
					// length check so a short plaintext is reported invalid instead of throwing.
					if (withUserId.equals("1")) {
						if (sess.length() < 15) {
							info.setValid(false);
							return info;
						}
						long userId = numToLong(sess.substring(size, 15));
						size += 5;

						if (userId <= 0) {
							info.setValid(false);
							return info;
						}
						info.setUserId(userId);
					}

					if (fromBookMark.equals("1")) {
						if (sess.length() < size + 7) {
							info.setValid(false);
							return info;
						}

						long firstDate = numToLong(sess.substring(size, size + 7));
						// Uses the older lower bound, so a first date inherited from a
						// dot-separated id can pass.
						if (firstDate < OLD_EARLY_DATE || firstDate > nextDate) {
							info.setValid(false);
							return info;
						}
						info.setFirstDate(firstDate);
						size += 7;
					}

					if (withCid.equals("1")) {
						if (sess.length() <= size) {
							info.setValid(false);
							return info;
						}
						// cid takes whatever remains and must not be empty.
						info.setCid(sess.substring(size));
					}

					info.setValid(true);
				} else {
					info.setValid(false);
				}
			}
		}

		return info;
	}

	public static boolean validate(String sessionId) {
		return explain(sessionId).isValid();
	}

	/**
	 * Shared by all threads; create changes counter only inside synchronized(lock).
	 */
	private static byte[] lock = new byte[0];
	private static long counter = 0;

	private static String getLocalIP(String name) {
		String ret = "";
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface
					.getNetworkInterfaces();
			NetworkInterface ni = null;
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();

				if (ni.getName().equals(name)) {
					Enumeration<InetAddress> ips = ni.getInetAddresses();
					ret = ips.nextElement().getHostAddress();
					break;
				}
			}
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * 随机生成一个由range中全部字符组成的不重复排列，可作为编码用的key
	 */
	public static String buildKey() {
		StringBuffer key = new StringBuffer();
		HashMap<Character, String> hits = new HashMap<Character, String>();
		int size = range.length();
		char s = 0;
		int index = 0;
		Random r = new SecureRandom();

		// Keeps only the first occurrence of each drawn character and loops until all 64 are
		// taken, so the result is a permutation of range; the number of draws varies from run to
		// run.
		do {
			index = r.nextInt(size);
			s = range.charAt(index);
			if (!hits.containsKey(s)) {
				hits.put(s, "");
				key.append(s);
			}
		} while (key.length() < size);

		return key.toString();
	}

}
