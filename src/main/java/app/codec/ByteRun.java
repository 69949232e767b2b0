/*
 * Emits input[start..start+length-1] as 8-bit fields, each run headed by the 5-bit value 31 and a
 * length field.
 */
package app.codec;

import app.bits.BitWriter;

/**
 * A run of raw bytes written with a length header.
 */
final class ByteRun extends Segment {

	private final short start;
	
	private final short length;

	ByteRun(Segment prevSegment, int start, int length) {
		
		super(prevSegment);
		this.start = (short)start;
		this.length = (short)length;
	}

    @Override
	public void write(BitWriter writer, byte[] input) {
		
		for (int i = 0; i < length; i++) {
			
			//在开头写入长度头；长度不超过 62 时在第 31 个字节处再写一个头
			if (i == 0 || i == 0x1F && length <= 0x3E) {
				writer.writeBits(0x1F, 0x5);
				
				if (length > 0x3E) {
					
					// Length 100 gives 31, then 69 in 16 bits; length 40 gives 31 and 31 at i = 0,
					// then 31 and 9 at i = 31.
					writer.writeBits(length - 0x1F, 0x10);
					
				} else if (i == 0) {
					writer.writeBits(Math.min(length, 0x1F), 0x5);
					
				} else {
					writer.writeBits(length - 0x1F, 0x5);
				}
			}
			
			writer.writeBits(input[start + i], 0x8);
		}
	}

	@Override
	public String toString() {
		// The end index is inclusive: start 4 and length 3 print <4::6>.
		return "<" + start + "::" + (start + length - 1) + ">";
	}
}
