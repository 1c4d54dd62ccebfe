/*
 * The start: plays the framework's part for the items named by the system property "run",
 * separated by spaces and run in order, then prints the stand-ins' state.
 *   xml:FILE            the request in FILE through processXml
 *   xml2:FILE           the request in FILE through processXmlRequest2
 *   map:KEY             processMap(KEY)
 *   start:FILE,KEYFILE  startService with the document in FILE and the signing key in KEYFILE
 */
package com.zalvidor.emdk.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		for (String item : System.getProperty("run", "").trim().split("\\s+")) {
			String argument = item.substring(item.indexOf(':') + 1);
			if (item.isEmpty()) {
				continue;
			} else if (item.startsWith("xml:")) {
				System.out.println(item + "\n" + host.processXml(read(argument)));
			} else if (item.startsWith("xml2:")) {
				System.out.println(item + "\n" + host.processXmlRequest2(read(argument), null));
			} else if (item.startsWith("map:")) {
				System.out.println(item + "\n" + host.processMap(argument));
			} else if (item.startsWith("start:")) {
				String[] files = argument.split(",");
				host.startService(read(files[0]), read(files[1]));
				System.out.println(item + "\nstarted");
			} else {
				throw new IllegalArgumentException("Unknown item " + item);
			}
		}
		System.out.println("\n" + host.state());
	}
}
