/*
 * Stand-in for the uPassTarget reader's bootloader (a device, not rebuilt here).
 * It listens on 127.0.0.1 only, takes boot protocol frames, answers them as the
 * updater expects and prints one line for each frame it took. None of the reader's
 * own firmware is in it. Run: java stubs/UPassTargetDevice.java [port] (10002 by default).
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

public class UPassTargetDevice {
	private static final String[] COMMANDS = { "HEARTBEAT", "REVISION", "STAY", "FIRMWARE", "UNLOCK", "ERASE",
			"KEEP_CUST_CODE", "BAUDRATE", "VERIFY", "IMPINJ_FORWARD" };
	private static final int ACK = 0x60;
	private static final int RESPONCE = 0x40;

	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>(); // guarded by itself
	private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());

	public UPassTargetDevice(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		UPassTargetDevice device = new UPassTargetDevice(args.length > 0 ? Integer.parseInt(args[0]) : 10002);
		System.out.println("uPassTarget stand-in listening on 127.0.0.1:" + device.getPort());
		device.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	// frames taken so far, as printed: command name and data in hex
	public List<String> getFrames() {
		synchronized (frames) {
			return new ArrayList<String>(frames);
		}
	}

	public void start() {
		new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					synchronized (clients) {
						if (server.isClosed()) {
							client.close(); // taken while stop() closed the server
							continue;
						}
						clients.add(client);
					}
					new Thread(() -> serve(client)).start();
				}
			} catch (IOException e) {
				// server closed by stop()
			}
		}).start();
	}

	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				int start = in.readUnsignedByte();
				if ((start & 0xE0) != 0xA0) {
					continue; // not a start byte
				}
				int header = in.readUnsignedByte();
				byte[] frame = new byte[2 + ((header & 0x18) << 1) + (header & 0x07)];
				frame[0] = (byte) start;
				frame[1] = (byte) header;
				in.readFully(frame, 2, frame.length - 2);
				if (in.readUnsignedShort() != crc16(frame, frame.length)) {
					continue; // wrong CRC: dropped
				}
				int command = start & 0x1F;
				String line = command < COMMANDS.length ? COMMANDS[command] : "COMMAND " + command;
				if (frame.length > 2) {
					line += " " + HexFormat.of().withUpperCase().formatHex(frame, 2, frame.length);
				}
				System.out.println(line);
				frames.add(line);
				if (line.startsWith("VERIFY")) {
					answer(out, start, RESPONCE);
				} else if (!line.startsWith("BAUDRATE") && !line.startsWith("IMPINJ_FORWARD")) {
					answer(out, start, ACK);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	// a frame of the same command with the given info and no data
	private static void answer(OutputStream out, int start, int info) throws IOException {
		byte[] frame = { (byte) start, (byte) info, 0, 0 };
		int crc = crc16(frame, 2);
		frame[2] = (byte) (crc >> 8);
		frame[3] = (byte) crc;
		out.write(frame);
		out.flush();
	}

	// CRC-16, polynomial 0x1021, start 0xFFFF
	private static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
