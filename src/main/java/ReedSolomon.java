/*: This class implements a Reed-Solomon decoding algorithm
	over the Galois Field GF(2^m).

Using the constructor parameters, one can select the symbol size
as well as the field generating polynomial.

The field generating polynomial is given as a vector of bits.
So, for example, GF(2^3) can be built over the (primitive)
polynomial x^3 + x + 1.

This translates in binary as 1011, or:

	8 + 2 + 1 = 11, or 0x0b as initial parameter
*/
public class ReedSolomon
{
	// Field generating polynomials for symbol sizes 3 to 16.
	private final static int[] PRIMITIVE_POLYNOMIALS =
	{
		11, 19, 37, 67, 131, 301, 529, 1033, 2053, 4201, 8219, 16427, 32771, 65581,
	};

	private int[] logTable;
	private int[] expTable;
	private int firstRoot;
	private int step;
	private int stepInverse;
	private int size;

	/*: Initialize a RS codec

	@param m: symbol size in bits
	@param gfPoly: Field generator polynomial coefficients
	@param firstRoot: first root of RS code generator polynomial,
			index form of GF(2**m) elements
	@param step: primitive element used to generate the roots,
			in index form of GF(2**m) elements
	*/
	public ReedSolomon(int m, int gfPoly, int firstRoot, int step)
	{
		// Number of nonzero field elements, e.g. m = 3 gives 7 and tables of 8 entries.
		size = (1 << m) - 1;
		logTable = new int[size + 1];
		expTable = new int[size + 1];
		// Log of zero is stored as size, an exponent that means zero in index form; expTable[size]
		// = 0 maps it back.
		logTable[0] = size;
		expTable[size] = 0;
		int mask = 1;
		for (int i = 0; i < size; i++)
		{
			logTable[mask] = i;
			expTable[i] = mask;
			mask <<= 1;
			// Multiply by x and reduce when bit 2^m is set, e.g. m = 3, gfPoly 11: 4 becomes 8,
			// 8^11 = 3.
			if ((mask & (size + 1)) != 0) { mask ^= gfPoly; }
			mask &= size;
		}
		// Only a primitive polynomial cycles through all size nonzero values back to 1, filling
		// logTable completely.
		if (mask != 1)
		{
			throw new RuntimeException("Not a primitve polynomial.");
		}
		this.firstRoot = firstRoot;
		this.step = step;
		// Finds step * stepInverse = 1 mod size by trying 1, 1+size, ...; size 7, step 3: 15/3 =
		// 5. Step must be coprime with size or this never ends.
		for (int i = 1; ; i += size)
		{
			if (i % step == 0)
			{
				stepInverse = i / step;  // multiplicative inverse
				break;
			}
		}
	}

	/*: Decode Reed-Solomon code

	@param dataBuf: array holding the data bytes
	@param dataOff: offset of the data bytes in @dataBuf
	@param dataLen: number of data bytes
	@param parityBuf: array holding the parity bytes
	@param parityOff: offset of the parity bytes in @parityBuf
	@param parityLen: number of parity bytes
	@param erasures: array of positions of erased bytes, or null
			if no erasures; receives the error locations found
	@param erasureCount: number of erased bytes
	@returns number of errors corrected
	*/
	public int decode(final byte[] dataBuf, final int dataOff, final int dataLen, final byte[] parityBuf, final int parityOff, final int parityLen, int[] erasures, int erasureCount)
	{
		return decodeBlock
		(
			new SymbolAccess()
			{
				private byte[] data;
				private byte[] parity;
				public int dataOffset;
				public int dataLength;
				public int parityOffset;

				{
					this.data = dataBuf; this.parity = parityBuf;
					this.dataOffset = dataOff; this.dataLength = dataLen; this.parityOffset = parityOff;
				}

				/*: Get a symbol from either the data or the parity part of the
					long FEC entity.
				*/
				public int symbolAt(int pos)
				{
					// Data positions come first, then parity, forming one logical codeword.
					if (pos < dataLength)
					{
						return data[pos + dataOffset] & 0xff;
					}
					else
					{
						return parity[pos - dataLength + parityOffset] & 0xff;
					}
				}
				public void xorAt(int pos, int val)
				{
					if (pos < dataLength)
					{
						data[pos + dataOffset] ^= val;
					}
					else
					{
						parity[pos - dataLength + parityOffset] ^= val;
					}
				}
			},
			dataLen + parityLen, parityLen, erasures, erasureCount
		);
	}

	/**
	 * Length must not exceed size; the missing leading symbols count as zero padding.
	 */
	private int decodeBlock(final SymbolAccess fec, final int length, final int paritySize, int[] erasures, int erasureCount)
	{
		final int[] lambda = new int[paritySize + 1];
		final int[] syndromes = new int[paritySize];
		final int[] b = new int[paritySize + 1];
		final int[] t = new int[paritySize + 1];
		final int[] omega = new int[paritySize + 1];
		final int[] root = new int[paritySize];
		final int[] reg = new int[paritySize + 1];
		final int[] loc = new int[paritySize];

		int i, j, sum, u, q, count = 0;
		int k;

		// form the syndromes; i.e., evaluate the polynomial of received bytes at roots of generating polynomial
		for (i = 0; i < paritySize; i++)
		{
			// Horner's rule per root: s = s*alpha^((firstRoot+i)*step) + next symbol; zero is
			// handled apart since its log is size.
			syndromes[i] = fec.symbolAt(0);
		}
		for (j = 1; j < length; j++)
		{
			for (i = 0; i < paritySize; i++)
			{
				if (syndromes[i] == 0)
				{
					syndromes[i] = fec.symbolAt(j);
				}
				else
				{
					syndromes[i] = fec.symbolAt(j) ^ expTable[(logTable[syndromes[i]] + (firstRoot + i) * step) % size];
				}
			}
		}
		// convert syndromes to index form, checking for nonzero condition
		j = 0;
		for (i = 0; i < paritySize; i++)
		{
			j |= syndromes[i];
			// OR of all syndromes; zero means a valid codeword and nothing is changed.
			syndromes[i] = logTable[syndromes[i]];
		}
		if (j == 0)
		{
			// No Errors!
			return 0;
		}
		// Begin Berlekamp-Massey algorithm to determine error+erasure locator polynomial
		lambda[0] = 1;
		if (erasureCount > 0)
		{
			// Erasure locator starts as the product of (1 + X x) per erased position, so later
			// iterations begin past the erasure terms.
			lambda[1] = expTable[(size - 1 - erasures[0]) * step % size];
			for (i = 1; i < erasureCount; i++)
			{
				u = (size - 1 - erasures[i]) * step % size;
				for (j = i + 1; j > 0; j --)
				{
					q = logTable[lambda[j - 1]];
					if (q != size)
					{
						lambda[j] ^= expTable[(u + q) % size];
					}
				}
			}
		}
		for (i = 0; i <= paritySize; i++)
		{
			b[i] = logTable[lambda[i]];
		}
		// Current locator degree, starting at the erasure count.
		int el = erasureCount;
		for (i = erasureCount + 1; i <= paritySize; i++)
		{
			sum = 0;
			for (j = 0; j < i; j++)
			{
				if (lambda[j] != 0 && syndromes[i-j-1] != size)
				{
					sum ^= expTable[(logTable[lambda[j]] + syndromes[i-j-1]) % size];
				}
			}
			sum = logTable[sum];
			// Zero discrepancy: lambda is kept and b is only multiplied by x.
			if (sum == size)
			{
				// Shift t(x) - saves a temporary
				System.arraycopy(b, 0, b, 1, paritySize);
				b[0] = size;
			}
			else
			{
				t[0] = lambda[0];
				for (j = 0; j < paritySize; j++)
				{
					if (b[j] != size)
					{
						t[j+1] = lambda[j+1] ^ expTable[(sum + b[j]) % size];
					}
					else
					{
						t[j+1] = lambda[j+1];
					}
				}
				// Degree grows only when 2*el <= i + erasureCount - 1; b then becomes old lambda
				// divided by the discrepancy.
				if (2 * el <= i + erasureCount - 1)
				{
					el = i + erasureCount - el;
					// Scale t(x) and store in b (saves a temporary)
					for (j = 0; j <= paritySize; j++)
					{
						if (lambda[j] == 0)
						{
							b[j] = size;
						}
						else
						{
							b[j] = (logTable[lambda[j]] - sum + size) % size;
						}
					}
				}
				else
				{
					// Shift t(x) - saves a temporary
					System.arraycopy(b, 0, b, 1, paritySize);
					b[0] = size;
				}
				// Copy t(x) to lambda(x)
				System.arraycopy(t, 0, lambda, 0, paritySize + 1);
			}
		}
		// Convert lambda to index form and compute deg(lambda(x))
		int degLambda = 0;
		for (i = 0; i <= paritySize; i++)
		{
			lambda[i] = logTable[lambda[i]];
			if (lambda[i] != size)
			{
				degLambda = i;
			}
		}
		// Find roots of the error+erasure locator polynomial
		// by Chien Search
		System.arraycopy(lambda, 1, reg, 1, paritySize);
		count = 0; // Number of roots of lambda(x)
		// Chien search: each pass multiplies reg[j] by alpha^j, evaluating lambda at alpha^i; k
		// steps by stepInverse to give the error location.
		for (i = 1, k = stepInverse - 1; i <= size; i++, k = (k + stepInverse) % size)
		{
			q = 1;
			for (j = degLambda; j > 0; j--)
			{
				if (reg[j] != size)
				{
					reg[j] = (reg[j] + j) % size;
					q ^= expTable[reg[j]];
				}
			}
			if (q != 0)
			{
				// Not a root
				continue;
			}
			// store root (index-form) and error location number
			root[count] = i;
			loc[count] = k;
			// If we've already found max possible roots, abort the search to save time
			if (++count == degLambda)
			{
				break;
			}
		}
		// Fewer roots than the degree means more errors than parity can fix; a RuntimeException is
		// thrown.
		if (degLambda != count)
		{
			// deg(lambda) unequal to number of roots => uncorrectable error detected
			throw new RuntimeException("Uncorrectable errors found.");
		}

		// Compute err+eras evaluator poly omega(x) = s(x)*lambda(x) (modulo x**paritySize).
		// In index form. Also find deg(omega).
		int degOmega = degLambda - 1;
		for (i = 0; i <= degOmega; i++)
		{
			sum = 0;
			for (j = i; j >= 0; j--)
			{
				if (!(syndromes[i - j] == size || lambda[j] == size))
				{
					sum ^= expTable[(syndromes[i - j] + lambda[j]) % size];
				}
			}
			omega[i] = logTable[sum];
		}
		// Compute error values in poly-form. num1 = omega(inv(X(l))), num2 = inv(X(l))**(fcr-1) and den = lambda_pr(inv(X(l))) all in poly-form
		for (j = count - 1; j >= 0; j--)
		{
			sum = 0;
			int denom = 0;
			int num2 = expTable[(root[j] * (firstRoot - 1) + size) % size];
			for (i = degOmega; i >= 0; i--)
			{
				if (omega[i] != size)
				{
					sum ^= expTable[(omega[i] + i * root[j]) % size];
				}
			}
			// Formal derivative in GF(2^m) keeps only odd terms, so i steps by 2 over lambda[i+1]
			// from an even start.
			int power = (degLambda < paritySize - 1 ? degLambda : paritySize - 1);
			power = power & ~1;
			for (i = power; i >= 0; i -= 2)
			{
				if (lambda[i + 1] != size)
				{
					denom ^= expTable[(lambda[i + 1] + i * root[j]) % size];
				}
			}
			// Apply error to data
			if (sum != 0 && (loc[j] >= (size - length)))
			{
				// Forney: omega * num2 / lambda', computed by adding and subtracting logs.
				fec.xorAt(loc[j] - (size - length), expTable[(logTable[sum] + logTable[num2] + size - logTable[denom]) % size]);
			}
		}
		// Report the error locations to the caller.
		if (erasures != null)
		{
			for (i = 0; i < count; i++)
			{
				erasures[i] = loc[i];
			}
		}
		return count;
	}

}
