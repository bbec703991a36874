/*
 * Scrollable, read-only HTML view of the bundled help page. Activated links whose text starts with
 * "#" scroll to that anchor within the page; other links are handed to the desktop browser when
 * the platform supports it.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public final class HelpViewer
	extends JComponent
	implements ActionListener, HyperlinkListener
{
	private final JEditorPane mHtmlView;

	public HelpViewer() {
		super();
		mHtmlView = new JEditorPane();
		setLayout(new BorderLayout());
		final HTMLEditorKit kit = new HTMLEditorKit();
		mHtmlView.setEditorKit(kit);
		mHtmlView.setEditable(false);
		add(new JScrollPane(mHtmlView), BorderLayout.CENTER);
		mHtmlView.addHyperlinkListener(this);
		try {
			// A page that fails to load is ignored, leaving the pane empty.
			mHtmlView.setPage(HelpViewer.class.getResource("/resources/help_en.htm"));
		} catch (final IOException e) { }
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
	}

	@Override
	public void hyperlinkUpdate(final HyperlinkEvent pEvent)
	{
	    // Only activations (clicks) are handled; hover enter and exit events are ignored.
	    if (HyperlinkEvent.EventType.ACTIVATED == pEvent.getEventType()) {
	    	final String desc = pEvent.getDescription();
	        if (desc == null) {
	        	return;
	        }
	        if (!desc.startsWith("#")) {
				final URL url = pEvent.getURL();
				if (url != null && Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(url.toURI());
					} catch (final IOException | URISyntaxException pExc) { }
				}
	        } else {
	        	// The leading "#" is dropped because scrollToReference takes the bare anchor name.
	        	mHtmlView.scrollToReference(desc.substring(1));
	        }
	    }
	}
}
