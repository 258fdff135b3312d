/*
 * Starts the update window through ProgressBarThread.main and checks that its bar reaches 100 with
 * the success text, then that clicking the window's button disposes the frame.
 */
package com.sytavex.autoupdate.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

public class ProgressBarThreadTest {

	private static final String SUCCESS = "成功更新,单击关闭按钮将会重新启动程序，使更新生效！";

	@Test
	public void windowCountsUpToTheSuccessTextAndClosesOnItsButton() throws Exception {
		ProgressBarThread.main(new String[0]);
		ProgressBarJFrame frame = ProgressBarJFrame.getInstance();
		assertTrue(frame.isVisible());
		// Polls every 100 ms for up to 30 seconds; the assertions below then fail if the text
		// never appeared.
		long end = System.currentTimeMillis() + 30000;
		while (!SUCCESS.equals(frame.getProgressBar().getString()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(SUCCESS, frame.getProgressBar().getString());
		assertEquals(100, frame.getProgressBar().getValue());

		JButton close = null;
		for (Component c : ((JPanel) frame.getContentPane().getComponent(0)).getComponents()) {
			if (c instanceof JButton) {
				close = (JButton) c;
			}
		}
		// dispatchEvent delivers the click on this thread at once, so the frame is already
		// disposed when the next line checks it.
		close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
		assertFalse(frame.isDisplayable());
	}
}
