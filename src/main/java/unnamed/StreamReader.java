package unnamed;

/**
 * 스트림 리더 클래스
 */
public class StreamReader {
  /**
   * b1 is the high byte. Masking with 0xFF stops sign extension, so (0x12, 0x34) gives 0x1234.
   */
  public static final short combineBytes(byte b1, byte b2) { 
	  // b1 b2 를 16비트 short 로 만들기 
    return (short) (((b1 & 0xFF) << 8) | (b2 & 0xFF));
  }
  
  /**
   * 바이트 스트림에서 boolean 값을 읽어옴
   */
  public boolean readBoolean() {
    return ByteSource.readBoolean();
  }
  /**
   * 바이트 스트림에서 한 바이트를 읽어옴
   */
  public byte readByte() {
    return ByteSource.readByte();
  }
  
  /**
   * 다음 바이트 스트림에서 두 바이트를 읽어옴 (하위 바이트 먼저)
   */
  public short readShort() {
    // The bytes are read low then high: 0x34 followed by 0x12 gives 0x1234.
    byte b1 = ByteSource.readByte();
    byte b2 = ByteSource.readByte();
    return combineBytes(b2, b1);
  }
}
