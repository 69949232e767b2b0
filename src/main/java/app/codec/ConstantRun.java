/*
 * Emits a fixed bit pattern and ignores the input array.
 */
package app.codec;

import app.bits.BitWriter;

/**
 * 写入 value 的低 length 位。
 */
final class ConstantRun extends Segment {

	private final short value;
	
	private final short length;

	ConstantRun(Segment prevSegment, int value, int length) {
		super(prevSegment);
		this.value = (short)value;
		this.length = (short)length;
	}

    @Override
	void write(BitWriter writer, byte[] input) {

		writer.writeBits(value, length);
	}

	@Override
	public String toString() {

		// The extra bit at position length keeps leading zeros and is dropped by substring(1):
		// value 5 with length 4 builds 10101, shown as <0101>.
		String value = Integer.toBinaryString((this.value & ((1 << length) - 1)) | (1 << length) | (1 << this.length));
		return "<" + value.substring(1) + ">";
	}
}
