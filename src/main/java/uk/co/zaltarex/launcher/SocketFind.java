package uk.co.zaltarex.launcher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Broadcasts a discovery request and waits for a HELLO-MOBILE reply. On success it records the
 * sender's address and the text after '|'. With no reply and no I/O error, m_bConnected stays
 * false and error_message keeps its previous value.
 */
public class SocketFind implements Runnable
{
	static String program;
	static String error_message="NO_CONNECTION";
	static String ask_brandname="|2";
	public InetAddress m_ServerAddress;
	public boolean m_bConnected;

	@Override
	public void run() 
	{
		String strCommand;
		String strParams;
		String strMessage;
		InetAddress iNetBroadcast;
		DatagramSocket Socket;
		DatagramPacket Packet;
		byte[] buffer;
		byte[] Bytes;
		boolean bResponse;
		int nDiscoveryTimeout;
		int nResponseTimeout;
		boolean bData;
		int nPos;

		m_bConnected = false;
		try
		{
			Socket = new DatagramSocket();

			// "HELLO-TOTAL|2" is sent out to the network.  This asks 
			// "are there any HELLO-MOBILE responders?"
			strMessage = "HELLO-TOTAL"+ask_brandname;
			Bytes = strMessage.getBytes();
			
			// Replies longer than 30 bytes are cut to 30 bytes.
			buffer = new byte[30];
			// Every host of the network, unless the discovery_address setting names one.
			iNetBroadcast = InetAddress.getByName(System.getProperty("uk.co.zaltarex.launcher.discovery_address", "255.255.255.255"));

			bResponse = false;

			// There are up to 30 broadcasts, each followed by up to 10 polls of about 101 ms, so
			// giving up takes roughly 30 × 1.1 s ≈ 33 s.
			nDiscoveryTimeout = 30;
			while (!bResponse && nDiscoveryTimeout > 0)
			{
				// made again each time, since the polls below take replies into Packet
				Packet = new DatagramPacket(Bytes, Bytes.length, iNetBroadcast, 8002);
				Socket.send(Packet);
				Thread.sleep(100);

				nResponseTimeout = 10;
				while (!bResponse && nResponseTimeout > 0)
				{
					Packet = new DatagramPacket(buffer, buffer.length);
					
					// Don't stop the whole process waiting for a response. 
					// Wait only 1ms and then carry on.
					// The main loop will send another request a little later.
					Socket.setSoTimeout(1);

					bData = true;
					try
					{
						Socket.receive(Packet);
					}
					catch(SocketTimeoutException e)
					{
						e.printStackTrace();
						bData = false;
					}

					if (bData)
					{
						strMessage = new String(Packet.getData(), 0, Packet.getLength());
						strMessage = strMessage.trim();

						// Look for a '|' in the received message
						// If found, it separates the command and the program/brandname name
						// Usually in the format "HELLO-MOBILE|1" where the one is the brandname
						nPos = strMessage.indexOf('|');
						if (nPos == -1)
						{
							strCommand = strMessage;
							strParams = "";
						}
						else
						{
							strCommand = strMessage.substring(0, nPos);
							strParams = strMessage.substring(nPos + 1);
						}

						if (strCommand.equals("HELLO-MOBILE"))
						{
							bResponse = true;
							m_bConnected = true;
							m_ServerAddress = Packet.getAddress();
							// This is static and shared by every instance. It is set to "" when
							// the reply has no '|'.
							program=strParams;
							
						}
					}

					// Once connected the sleep is skipped, so both loops end straight away.
					if (!m_bConnected)
					{
						Thread.sleep(100);
						nResponseTimeout--;
					}
				}
				nDiscoveryTimeout--;
			}
			Socket.close();
		}
		catch(IOException | InterruptedException e)
		{
			e.printStackTrace();
			error_message=e.getMessage();
		}
	}

}
