/*
 * Builds one shared update window: a colored label, a progress bar out of 100 and a close button,
 * stacked in a single grid-bag column. Other classes get the window through getInstance and move
 * the bar through getProgressBar or the package-visible progressBar field. The frame itself only
 * sets the bar's starting value, and clicking the button disposes the window.
 */
package com.sytavex.autoupdate.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBarJFrame extends JFrame {
	private JPanel contentPanel = new JPanel();
	final JPanel mainPanel = new JPanel();
	final JProgressBar progressBar = new JProgressBar();

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	private JLabel downLabel = new JLabel();
	private JButton acceptButton = new JButton("接受");
	private JButton cancelButton = new JButton("关闭");
private static ProgressBarJFrame instance = null;
	
	/**
	 * Creates the frame on the first call and returns that same object on every later call, so
	 * every caller drives the same bar.
	 */
	public static ProgressBarJFrame getInstance() {
		if(instance==null) {
			instance = new  ProgressBarJFrame();
		}
		return instance;
	}
	
	private ProgressBarJFrame() {
		super.setTitle("更新");
		/** 下载面板 **/
		downLabel.setFont(new Font("Dialog", 0, 15));
		downLabel.setText("下载最新版本FeihuaAllInOne");
		downLabel.setForeground(new Color(211, 174, 102));
		progressBar.setMaximum(100);
		// With string painting on and no string set, the bar shows its value as a percentage, so
		// it starts out reading 5%.
		progressBar.setValue(5);
		progressBar.setStringPainted(true);
		
		mainPanel.setLayout(new GridBagLayout());
		// All three components sit in column 1, spanning two columns, in rows 0, 1 and 2, centered
		// and not stretched.
		mainPanel.add(downLabel, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		// An ipadx of 160 adds 160 pixels to the bar's preferred width, because fill NONE never
		// widens it to the cell.
		mainPanel.add(progressBar, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						5, 0, 5), 160 ,0));
		
		cancelButton.setContentAreaFilled(true);
		mainPanel.add(cancelButton, new GridBagConstraints(1, 2, 2, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.pack();
		// Setting the size after pack replaces the packed size with a fixed 400 by 200 window.
		this.setSize(400,200);
		this.setResizable(false);
		
		cancelButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent arg0) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent arg0) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent arg0) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent arg0) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Only a full click closes the window; the other four listener methods do nothing.
				close();
			}
		});

	}
	
	private void close() {
		this.dispose();
	}

}
