/*
 * Menu command holding a URL to call and a second, download URL.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandCallURL implements MenuCommand {
	public String urlCall, urlDownload;

	public MenuCommandCallURL(String urlCall) {
		super();
		this.urlCall = "";
		this.urlDownload = "";
		this.urlCall = urlCall;
		this.urlDownload = "market://details?id=" + urlCall;
	}

	public MenuCommandCallURL(String urlCall, String urlDownload) {
		super();
		this.urlCall = "";
		this.urlDownload = "";
		this.urlCall = urlCall;
		this.urlDownload = urlDownload;
	}

}
