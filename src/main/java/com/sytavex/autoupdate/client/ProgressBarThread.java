/*
 * Animates the shared window's bar from the value AutoUpdateClient.getProgress returns up to 100,
 * one step every 100 ms, then writes a completion message on it. main shows the window and starts
 * the thread.
 */
package com.sytavex.autoupdate.client;

public class ProgressBarThread extends Thread {

	public ProgressBarJFrame getJframe() {
		return jframe;
	}

	private ProgressBarJFrame jframe = ProgressBarJFrame.getInstance();
	public void run() {
		jframe.progressBar.setString("");
		jframe.progressBar.repaint();
		int progress = AutoUpdateClient.getProgress();
		try {
			while (true) {
				if(progress >= 100){
					jframe.progressBar.setString("成功更新,单击关闭按钮将会重新启动程序，使更新生效！");
					return ;
				}
				jframe.progressBar.setValue(++progress);
				jframe.progressBar.setStringPainted(true);
				jframe.progressBar.repaint();
				sleep(100);
			}
		} catch (Exception e) {
			// If the sleep is interrupted, the loop ends and the window is disposed.
			jframe.dispose();
		}
	}

	public static void main(String[] args) {
		ProgressBarJFrame.getInstance().setVisible(true);
		new ProgressBarThread().start();
	}

}
