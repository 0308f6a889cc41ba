/*
 * With external storage in the removed state, appends the play log twice, reads it back as the two
 * lines in order, and after deletion reads an empty list instead of failing.
 */
package com.velnonor.cbt.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play log on a device without external storage: kept among the app's private files. */
@RunWith(RobolectricTestRunner.class)
public class FileToolTest {

	@Test
	public void playLogIsWrittenReadAndDeletedWithoutExternalStorage() {
		Application app = RuntimeEnvironment.getApplication();
		// The test means something only while external storage reads as removed.
		assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
		FileTool.appendWrite(app, FileTool.playLogDataFilePath, "first");
		FileTool.appendWrite(app, FileTool.playLogDataFilePath, "second");
		assertEquals(List.of("first", "second"), FileTool.readFile(app, FileTool.playLogDataFilePath));
		FileTool.deleteFile(app, FileTool.playLogDataFilePath);
		assertEquals(List.of(), FileTool.readFile(app, FileTool.playLogDataFilePath));
	}
}
