/*: This class stores bits in an array of longs and reads
	them back in the order they were written.
*/
public class BitBuffer
{
	private long[] words;
	private int readPos;
	private int writePos;

	public BitBuffer()
	{
		words = new long[40];
	}

	public BitBuffer(int size)
	{
		words = new long[wordCount(size)];
	}
	/**
	 * Words needed for size bits: 64 gives 1, 65 gives 2.
	 */
	private int wordCount(int size)
	{
		--size;
		return 1 + (size >> 6);
	}

	public void ensureCapacity(int size)
	{
		int nWords = wordCount(size);
		if (nWords > words.length)
		{
			// Growth at least doubles, so repeated writes copy rarely.
			if (nWords < 2 * words.length)
			{
				nWords = 2 * words.length;
			}
			long[] newWords = new long[nWords];
			System.arraycopy(words, 0, newWords, 0, words.length);
			words = newWords;
		}
	}

	public void writeBits(int bits, int size)
	{
		ensureCapacity(writePos + size);
		// Skipping is valid because unwritten bits are still zero; bits are only ever set, never
		// cleared.
		if (bits == 0)
		{
			// This is just a little optimization.
			writePos += size;
		}
		else
		{
			// Most significant bit first; size must be 1 to 32.
			for (int mask = 1 << (size - 1); mask != 0; mask >>>= 1)
			{
				if ((bits & mask) != 0)
				{
					// Bits fill each word from the low end; readBits walks the same order.
					words[writePos >> 6] |= 1l << (writePos & 63);
				}
				writePos++;
			}
		}
	}

	/*: Write an array of bytes, four bytes at a time, then the
		remaining bytes one by one.
	*/
	public void writeBytes(byte[] bytes, int offset, int size)
	{
		ensureCapacity(writePos + 8 * size);
		final int end = offset + size - 4;
		int i = offset - 1;
		while (i < end)
		{
			// Top byte needs no mask: shifting by 24 drops its sign-extension bits.
			int ch = bytes[++i] << 24; // 8
			ch |= (0xff & bytes[++i]) << 16; // 8
			ch |= (0xff & bytes[++i]) << 8; // 8
			ch |= 0xff & bytes[++i]; // 8
			writeBits(ch, 32);
		}
		// Leftover bytes after groups of four, e.g. size 7 gives one group and 3 single bytes.
		for (int n = (size & 3); n > 0; n--)
		{
			// A negative byte's sign bits are ignored since only the low 8 are tested.
			writeBits(bytes[++i], 8);
		}
	}

	public int readBits(int size)
	{
		int available = writePos - readPos;
		// An empty buffer returns 1 whatever the size.
		if (available == 0)
		{
			return 1; // Nothing left to read
		}
		int bits = 0;
		if (available > size) { available = size; }
		int n = 0;
		while (n < available)
		{
			bits = bits << 1;
			if ((words[readPos >> 6] & (1l << (readPos & 63))) != 0)
			{
				bits = bits | 1;
			}
			n++;
			readPos++;
		}
		// Pad the missing bits with ones
		while (n < size)
		{
			bits = (bits << 1) | 1;
			n++;
		}
		return bits;
	}
}
