/*
 * Checks SessionId round trips. A new id explains back to version 1, a create time within the
 * test's own clock bounds, its cid and user 0. A logon id made from it keeps the create date,
 * serial and cid and adds the user id. An all-digit id and an id with one character changed still
 * give valid logon ids; the changed one has first date 0 and three status bits set.
 */
package com.fennelin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Session ids created and explained again (the stub server's esids). */
public class SessionIdTest {

	@Test
	public void newIdAndItsLogonIdExplainToWhatWasPutIn() {
		// The clock is read before and after creation, so the stored create time must fall between
		// the two readings.
		long before = System.currentTimeMillis();
		String id = SessionId.createNewId("ch01", "");
		SessionIdInfo info = SessionId.explain(id);
		assertTrue(SessionId.validate(id));
		assertEquals(1, info.getVersion());
		assertTrue(info.getCreateDate() >= before && info.getCreateDate() <= System.currentTimeMillis());
		assertEquals("ch01", info.getCid());
		assertEquals(0, info.getUserId());

		String logon = SessionId.createLogonId(10001L, id, null);
		SessionIdInfo li = SessionId.explain(logon);
		assertTrue(li.isValid());
		assertEquals(10001L, li.getUserId());
		assertEquals(info.getCreateDate(), li.getCreateDate());
		assertEquals(info.getCreateDate(), li.getFirstDate());
		assertEquals(info.getSerialNo(), li.getSerialNo());
		assertEquals("ch01", li.getCid());
	}

	@Test
	public void logonIdFromAnOldAllDigitIdIsValid() {
		long before = System.currentTimeMillis();
		SessionIdInfo info = SessionId.explain(SessionId.createLogonId(10003L, "12345678000010003", null));
		assertTrue(info.isValid());
		assertEquals(10003L, info.getUserId());
		assertTrue(info.getCreateDate() >= before);
		assertEquals(SessionId.LOGON_DATE, info.getFirstDate());
	}

	@Test
	public void anIdWithOneCharacterChangedIsRefused() {
		String id = SessionId.createNewId("", "");
		// With an empty cid and an empty second argument, the id is 11 characters long.
		assertEquals(11, id.length());
		// the 7th character carries the serial's last digit: only the verify code can catch it
		char c = id.charAt(6) == 'a' ? 'b' : 'a';
		String tampered = id.substring(0, 6) + c + id.substring(7);
		assertFalse(SessionId.validate(tampered));
		SessionIdInfo info = SessionId.explain(SessionId.createLogonId(10002L, tampered, null));
		assertTrue(info.isValid());
		assertEquals(0, info.getFirstDate());
		// The flags combine by bitwise or, so the expected status is 28.
		assertEquals(8L | 16L | 4L, info.getStatus());
	}
}
