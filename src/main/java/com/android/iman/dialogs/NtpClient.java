package com.android.iman.dialogs;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client doing one request per call and keeping the results in fields.
 */
public class NtpClient {

  /**
   * Estimated server wall-clock time in ms at the moment the reply arrived; 0 until the first
   * successful request.
   */
  private long ntpTime;
  /**
   * elapsedRealtime reading for that same moment, so later time can be derived as ntpTime plus
   * elapsed time since.
   */
  private long deviceElapsedAtSync;
  private long roundTripDelay;  
  
  /**
   * Returns false on any failure, including a timeout in ms; fields are assigned only after a
   * reply, so a failed call keeps earlier results.
   */
  public boolean requestTime(String ntpServer, int timeout) {
    DatagramSocket socket = null;

    try {
      socket = new DatagramSocket();
      socket.setSoTimeout(timeout);

      InetAddress address = InetAddress.getByName(ntpServer);
      // 48 bytes is the NTP header; the same buffer receives the reply, overwriting the request.
      byte[] buffer = new byte[48];

      DatagramPacket request = new DatagramPacket(buffer, buffer.length,
              address, 123);

		/* set mode = 3 (client) and version = 3 */
      /* mode is in low 3 bits of first byte */
      /* version is in bits 3-5 of first byte */
      buffer[0] = 0x1B;

      /* get current time and write it to the request packet */
      long requestTicks = System.currentTimeMillis();
      long requestTime = SystemClock.elapsedRealtime();
      writeTimestamp(buffer, 40, requestTicks);

		/*
       * send the request
		 */
      socket.send(request);

      // get response
      DatagramPacket response = new DatagramPacket(buffer, buffer.length);
      socket.receive(response);

      // wall clock time at which the response arrived, derived from the elapsed time
      long responseTicks = SystemClock.elapsedRealtime();
      // Extending the send time with elapsedRealtime keeps a wall-clock change during the exchange
      // from skewing the arrival time.
      long responseTime = requestTicks + (responseTicks - requestTime);

      // timestamps of the response packet, converted to milliseconds
      long originateTime 	= readTimestamp(buffer, 24); 	// read 8 bytes of the packet, client clock when this request was sent
      long receiveTime 		= readTimestamp(buffer, 32); 	// read 8 bytes of the packet, server clock when this request was received
      long transmitTime 	= readTimestamp(buffer, 40); 	// read 8 bytes of the packet, server clock when this response was sent

		/*
		 * clock offset: ((receive - originate) + (transmit - response)) / 2
		 * round-trip delay: (response - request) - (transmit - receive)
		 */
      ntpTime = responseTime + (transmitTime - responseTime + (receiveTime - originateTime)) / 2;
      // With originate 1000, receive 1600, transmit 1610 and response 1020, the offset above is
      // (600 + 590) / 2 = 595, so ntpTime is 1615.
      deviceElapsedAtSync = responseTicks;

      // With the same numbers the delay is (1020 - 1000) - (1610 - 1600) = 10 ms.
      roundTripDelay = (responseTicks - requestTime) - (transmitTime - receiveTime);
    }
    catch (Exception e) {
      Log.d("SntpClient", "request time failed: " + e);
      return false;
    } finally {
      if (socket != null) {
        socket.close();
      }
    }

    return true;
  }

  public long getNtpTime() {
    return ntpTime;
  }



  /**
   * Read 4 bytes of the response packet as a big-endian unsigned int
   *
   * @param buffer The buffer to read from
   * @param offset The offset within that buffer
   * @return The unsigned value
   */
  private long readUnsignedInt(byte[] buffer, int offset) {
    // For example byte -1 (0xFF) becomes 255, and bytes 80 00 00 00 give 2147483648, which fits
    // because the result is a long.
    int bigByte1 = buffer[offset];
    int bigByte2 = buffer[offset + 1];
    int bigByte3 = buffer[offset + 2];
    int bigByte4 = buffer[offset + 3];

    // bytes are signed in Java, so map negative values to 128-255
    if ((bigByte1 & 0x80) == 0x80) bigByte1 = (bigByte1 & 0x7f) + 0x80;
    if ((bigByte2 & 0x80) == 0x80) bigByte2 = (bigByte2 & 0x7f) + 0x80;
    if ((bigByte3 & 0x80) == 0x80) bigByte3 = (bigByte3 & 0x7f) + 0x80;
    if ((bigByte4 & 0x80) == 0x80) bigByte4 = (bigByte4 & 0x7f) + 0x80;

    long unsignedInt = (long) bigByte4;
    unsignedInt += (long) bigByte3 << 8;
    unsignedInt += (long) bigByte2 << 16;
    unsignedInt += (long) bigByte1 << 24;

    return unsignedInt;
  }

  /**
   * Read an NTP timestamp and convert it to Java time in milliseconds
   *
   * @param buffer    The buffer to read from
   * @param timeStart The starting point in the buffer
   * @return The time in milliseconds since 1970
   */
  private long readTimestamp(byte[] buffer, int timeStart) {

    long seconds = readUnsignedInt(buffer, timeStart);

    long fraction = readUnsignedInt(buffer, timeStart + 4);

    // 2208988800 is the seconds from the NTP epoch (1900) to 1970; a fraction of 0x80000000 adds
    // 500 ms.
    return (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L;
  }

  /**
   * Write Java time as an NTP timestamp (8 bytes)
   *
   * @param buffer The request buffer to write to
   * @param offset The offset within that buffer
   * @param time   Java time in milliseconds to write
   */
  private void writeTimestamp(byte[] buffer, int offset, long time) {
    long seconds = time/1000L;
    long milliseconds = time - seconds*1000L;

    // The byte casts below keep only the low 32 bits of the shifted seconds.
    seconds += 2208988800L;

    // write seconds in big-endian format
    buffer[offset++] = (byte)(seconds >> 24);
    buffer[offset++] = (byte)(seconds >> 16);
    buffer[offset++] = (byte)(seconds >> 8);
    buffer[offset++] = (byte)(seconds >> 0);

    // For example 250 ms gives 0x40000000.
    long fraction = milliseconds * 0x100000000L / 1000L;
    buffer[offset++] = (byte)(fraction >> 24);
    buffer[offset++] = (byte)(fraction >> 16);
    buffer[offset++] = (byte)(fraction >> 8);
    // low byte of the fraction is filled with a random value
    buffer[offset++] = (byte)(Math.random() * 255.0);
  }
}
