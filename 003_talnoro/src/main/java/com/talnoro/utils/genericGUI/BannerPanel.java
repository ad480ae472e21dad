package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The strip across the top of a dialog, wizard page or editor: a bold title, a subtitle below it
 * and an optional icon on the right.
 */
public class BannerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel m_title = new JLabel();
	private final JLabel m_subtitle = new JLabel();
	private final JLabel m_icon = new JLabel();
	private final boolean m_html;
	private String m_subtitleText;

	public BannerPanel() {
		this(false);
	}

	private BannerPanel(boolean html) {
		super(new BorderLayout(5, 2));
		m_html = html;
		Color bg = UIManager.getColor("TextField.background");
		setBackground(bg == null ? Color.WHITE : bg);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
				BorderFactory.createEmptyBorder(6, 8, 6, 8)));
		m_title.setFont(m_title.getFont().deriveFont(Font.BOLD));
		m_subtitle.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		m_icon.setVerticalAlignment(SwingConstants.TOP);
		JPanel text = new JPanel(new BorderLayout(0, 3));
		text.setOpaque(false);
		text.add(m_title, BorderLayout.NORTH);
		text.add(m_subtitle, BorderLayout.CENTER);
		add(text, BorderLayout.CENTER);
		add(m_icon, BorderLayout.EAST);
	}

	/**
	 * @return a banner with the given title and subtitle and no icon.
	 */
	public static BannerPanel create(String title, String subtitle) {
		BannerPanel panel = new BannerPanel();
		panel.setTitle(title);
		panel.setSubtitle(subtitle);
		return panel;
	}

	public void setTitle(String title) {
		m_title.setText(title);
	}

	public String getTitle() {
		return m_title.getText();
	}

	/**
	 * Plain text is wrapped in HTML so long subtitles break over lines; a banner built with
	 * {@link BannerBuilder#supportHTML()} takes the text as HTML already.
	 */
	public void setSubtitle(String subtitle) {
		m_subtitleText = subtitle;
		if (subtitle == null) {
			m_subtitle.setText(null);
		} else if (m_html) {
			m_subtitle.setText(subtitle.regionMatches(true, 0, "<html>", 0, 6) ? subtitle : "<html>" + subtitle + "</html>");
		} else {
			m_subtitle.setText("<html>" + GeneralGUIUtils.escapeHTMLChars(subtitle).replace("\n", "<br>") + "</html>");
		}
	}

	public String getSubtitle() {
		return m_subtitleText;
	}

	public void setIcon(Icon icon) {
		m_icon.setIcon(icon);
	}

	public Icon getIcon() {
		return m_icon.getIcon();
	}

	/**
	 * Collects a banner's parts; {@link #build()} makes the panel.
	 */
	public static class BannerBuilder {
		private String m_title;
		private String m_text;
		private Icon m_icon;
		private boolean m_html;

		public BannerBuilder title(String title) {
			m_title = title;
			return this;
		}

		public BannerBuilder text(String text) {
			m_text = text;
			return this;
		}

		public BannerBuilder icon(Icon icon) {
			m_icon = icon;
			return this;
		}

		/**
		 * Loads the icon through {@link GeneralGUIUtils#getIcon(String)}.
		 */
		public BannerBuilder iconPath(String path) {
			m_icon = path == null ? null : GeneralGUIUtils.getIcon(path);
			return this;
		}

		/**
		 * The text is HTML and shown as such.
		 */
		public BannerBuilder supportHTML() {
			m_html = true;
			return this;
		}

		public BannerPanel build() {
			BannerPanel panel = new BannerPanel(m_html);
			panel.setTitle(m_title);
			panel.setSubtitle(m_text);
			panel.setIcon(m_icon);
			return panel;
		}
	}
}
