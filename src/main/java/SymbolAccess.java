/**
 * Lets the decoder read the symbol at a position and correct it by XORing a value into it.
 */
public interface SymbolAccess
{
	public int symbolAt(int pos);
	public void xorAt(int pos, int val);
}
