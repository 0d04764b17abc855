/*
 * Stand-in for the haze meter's Wi-Fi module, as the app speaks to it: UDP text commands on
 * loopback port 48899, one datagram per answer, sent back to the asking socket. It sees the
 * networks it is given ("ssid,security,indicator,password" each) and, on AT+Z, joins the
 * configured one when the key is that network's password.
 * Run on its own: java meter.MeterStandIn "Home,WPA2PSK/AES,80,secret123" ...
 */
package meter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MeterStandIn implements Runnable {
	public static final int PORT = 48899;
	private static final String OK = "+ok\r\n\r\n";

	private final DatagramSocket socket;
	private final List<String[]> networks = new ArrayList<String[]>();
	private String ssid = "";
	private String auth = "OPEN";
	private String encry = "NONE";
	private String key = "";
	/** The index in networks of the network it joined, or -1. */
	private int joined = -1;

	public MeterStandIn(List<String> networkLines) throws IOException {
		for (String line : networkLines) {
			networks.add(line.split(",", 4));
		}
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
	}

	public MeterStandIn start() {
		Thread thread = new Thread(this, "meter-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() {
		socket.close();
	}

	public void run() {
		byte[] buf = new byte[2000];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				List<String> answers = answer(command);
				String shown = command.startsWith("AT+WSKEY=") ? "AT+WSKEY=***" : command.trim();
				System.out.println("meter <- " + shown + " -> " + answers.size() + " datagram(s)");
				send(packet.getSocketAddress(), answers);
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void send(SocketAddress to, List<String> answers) throws IOException {
		for (String answer : answers) {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(bytes, bytes.length, to));
		}
	}

	synchronized List<String> answer(String command) {
		List<String> answers = new ArrayList<String>();
		String cmd = command.replaceAll("[\r\n]+$", "");
		if (cmd.equals("MAIBIAO")) {
			answers.add(socket.getLocalAddress().getHostAddress() + ",ACCF23A1B2C3,HF-LPB100");
		} else if (cmd.equals("AT+")) {
			answers.add(OK);
		} else if (cmd.equals("AT+WSCAN")) {
			answers.add("+ok=\nCh,SSID,BSSID,Security,Indicator\n");
			for (int i = 0; i < networks.size(); i++) {
				String[] net = networks.get(i);
				answers.add((1 + i % 13) + "," + net[0] + "," + bssid(i) + "," + net[1] + "," + net[2] + "\n");
			}
			answers.add("\r\n");
		} else if (cmd.equals("AT+WSSSID")) {
			answers.add("+ok=" + ssid + "\r\n\r\n");
		} else if (cmd.startsWith("AT+WSSSID=")) {
			ssid = cmd.substring("AT+WSSSID=".length());
			answers.add(OK);
		} else if (cmd.equals("AT+WSKEY")) {
			answers.add("+ok=" + auth + "," + encry + "," + key + "\r\n\r\n");
		} else if (cmd.startsWith("AT+WSKEY=")) {
			String[] parts = cmd.substring("AT+WSKEY=".length()).split(",", 3);
			if (parts.length == 3 && keyFits(parts[1], parts[2])) {
				auth = parts[0];
				encry = parts[1];
				key = parts[2];
				answers.add(OK);
			} else {
				answers.add("+ERR=-4\r\n\r\n");
			}
		} else if (cmd.equals("AT+Z")) {
			joined = -1;
			for (int i = 0; i < networks.size(); i++) {
				if (networks.get(i)[0].equals(ssid) && networks.get(i)[3].equals(key)) {
					joined = i;
				}
			}
		} else if (cmd.equals("AT+WSLK")) {
			answers.add(joined < 0 ? "+ok=Disconnected\r\n\r\n"
					: "+ok=" + networks.get(joined)[0] + "(" + bssid(joined) + ")\r\n\r\n");
		}
		// "+ok" (command mode) and anything else get no answer
		return answers;
	}

	private static String bssid(int index) {
		return String.format("02:00:00:00:00:%02X", index + 1);
	}

	/** WPA keys 8 to 63 characters, WEP-H 10 or 26 hex digits, WEP-A 5 or 13 characters, none for NONE. */
	static boolean keyFits(String encry, String key) {
		switch (encry) {
		case "NONE":
			return key.isEmpty();
		case "WEP-H":
			return (key.length() == 10 || key.length() == 26) && key.matches("[0-9A-Fa-f]+");
		case "WEP-A":
			return key.length() == 5 || key.length() == 13;
		default:
			return key.length() >= 8 && key.length() <= 63;
		}
	}

	public static void main(String[] args) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String arg : args) {
			lines.add(arg);
		}
		new MeterStandIn(lines).start();
		System.out.println("meter stand-in on udp 127.0.0.1:" + PORT);
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
