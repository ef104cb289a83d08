/**
 * A class for perform error-correction for a Bose, Chaudhuri, Hocquenghem
 * code with parameters 2^4 - 1, 3.
 *
 */
public class BchDecoder
{

    public static final int primitivePoly[] = {1, 1, 0, 0, 1};
    public static final int expTable[] =  { 1,  2,  4,  8,  3,  6, 12, 11,  5, 10,  7,  14,  15,  13,   9};
    public static final int logTable[] = {-1,  0,  1,  4,  2,  8,  5, 10,  3, 14,  9,   7,   6,  13,  11,  12};
    public static final int generatorPoly[] = {1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1};

    /**
     * Corrects errors in a bit stream encoded using the the Bose, Chaudhuri, Hocquenghem
     * code with parameters 2^4 - 1, 3.
     * @param c a bit array, modified in place to contain the corrected result.
     * @return the number of corrected bits.
     * @throws RuntimeException if the input data contains too many errors to correct.
     */
    public static int correctErrors(int[] c)
    {
        // Only c[0..14] are read. Any non-zero entry counts as a set bit, and correction flips
        // bits with ^= 1.
        int dAux[] = new int[16];
        int lAux[] = new int[16];
        int b[] = new int[16];
        int roots[] = new int[16];
        int errorPos[] = new int[16];
        int s[] = new int[7];
        int elp[][] = new int[16][16];
        int q;
        int count = 0;
        int loc[] = new int[4];
        boolean syn_error = false;

        // t is the number of correctable errors, so the syndromes fill s[1..6].
        int t = 3;

        /*
         * Find the syndromes.
         */
        for (int i = 1; i <= 2 * t; i++)
        {
            s[i] = 0;
            for (int j = 0; j < 15; j++)
                if (c[j] != 0) s[i] ^= expTable[(i * j) % 15];
            if (s[i] != 0) syn_error = true;  // Set error flag if non-zero syndrome.
            // Syndromes are kept in log form, where -1 stands for a zero value.
            s[i] = logTable[s[i]];
        }

        /*
         * If there was no error, we are done.
         */
        if (!syn_error) return 0;

        // Discrepancies in dAux are in log form with -1 meaning zero. Row q of elp holds the
        // locator polynomial after step q.
        dAux[0] = 0;
        dAux[1] = s[1];
        elp[0][0] = 0;
        elp[1][0] = 1;
        for (int i = 1; i < 2 * t; i++)
        {
            elp[0][i] = -1;
            elp[1][i] = 0;
        }
        lAux[0] = 0;
        lAux[1] = 0;
        b[0] = -1;
        b[1] = 0;

        q = 1;

        do
        {
            if (dAux[q] == -1)
            {
                lAux[q + 1] = lAux[q];
                for (int i = 0; i <= lAux[q]; i++)
                {
                    elp[q + 1][i] = elp[q][i];
                    // This row is finished, so it is switched to log form for later steps that
                    // read it as elp[kopt].
                    elp[q][i] = logTable[elp[q][i]];
                }
            }
            else
            {
                /*
                 * Find the latest earlier step with a non-zero discrepancy, then
                 * prefer any earlier such step with a greater b value.
                 */
                int kopt;
                for (kopt = q - 1; dAux[kopt] == -1 && kopt > 0; kopt--);
                if (kopt > 0)
                {
                    int k = kopt;
                    do
                    {
                        k--;
                        if ((dAux[k] != -1) && (b[kopt] < b[k])) kopt = k;
                    }
                    while (k > 0);
                }
                // The new degree is the larger of the current degree and the degree of row kopt
                // shifted by q - kopt.
                if (lAux[q] > lAux[kopt] + q - kopt)
                    lAux[q + 1] = lAux[q];
                else lAux[q + 1] = lAux[kopt] + q - kopt;

                for (int j = 0; j < 2 * t; j++) elp[q + 1][j] = 0;
                // This adds x^(q-kopt) times row kopt scaled by dAux[q]/dAux[kopt]. In log form
                // that is a sum of exponents, and the + 15 keeps it non-negative, e.g. (2 + 15 - 9
                // + 4) % 15 = 12.
                for (int i = 0; i <= lAux[kopt]; i++)
                {
                    if (elp[kopt][i] != -1)
                        elp[q + 1][i + q - kopt] =
                            expTable[(dAux[q] + 15 -
                                      dAux[kopt] + elp[kopt][i]) % 15];
                }
                for (int i = 0; i <= lAux[q]; i++)
                {
                    elp[q + 1][i] ^= elp[q][i];
                    elp[q][i] = logTable[elp[q][i]]; // FORMA EXPONENCIAL
                }
            }
            q++;
            // This is the value compared above when choosing kopt.
            b[q] = q - 1 - lAux[q];

            if (q <= 2 * t)
            {
                if (s[q] != -1) dAux[q] = expTable[s[q]];
                else dAux[q] = 0;

                for (int i = 1; i <= lAux[q]; i++)
                    if ((s[q - i] != -1) &&
                        (elp[q][i] != 0)) // FORMA POLINÓMICA
                        dAux[q] ^= expTable[(s[q - i] + logTable[elp[q][i]]) % 15];

                // The next discrepancy is the syndrome plus locator terms times earlier syndromes,
                // stored in log form.
                dAux[q] = logTable[dAux[q]];
            }
        }
        while ((q <= 2 * t) && (lAux[q] <= t));  // Get the error location polynomial ELP(x). If lAux[q]>t, find out that ELP(x) doesn't have roots.
        // A degree above t means more than three errors, which falls through to the exception.
        if (lAux[q] <= t)
        {  // Put ELP(x) in polynomial form.
            for (int i = 0; i <= lAux[q]; i++)
                elp[q][i] = logTable[elp[q][i]];

            // Chien search: find the roots of the error location polynomial.

            for (int i = 1; i <= lAux[q]; i++)
                loc[i] = elp[q][i];
            // Chien search over the 15 non-zero field elements. Each step adds m to the exponent
            // of term m, so loc[m] tracks that term evaluated at element i.
            for (int i = 1; i <= 15; i++)
            {
                int j = 1;
                for (int m = 1; m <= lAux[q]; m++)
                    if (loc[m] != -1)
                    {
                        loc[m] = (loc[m] + m) % 15;
                        j ^= expTable[loc[m]];
                    }
                if (j == 0)
                {
                    roots[count] = i;      // The element which is root is put in poly order.
                    // A root at i marks an error at position 15 - i; for example, i = 4 flips
                    // c[11].
                    errorPos[count++] = 15 - i;   // Error position in the received word error_pos[].
                }
            }
            // If the root count differs from the degree, the errors cannot be located, so c is
            // left unchanged and the exception is thrown.
            if (count == lAux[q])   // lAux[q] equals the number of roots.
            {
                for (int i = 0; i < lAux[q]; i++)
                    c[errorPos[i]] ^= 1;
                // Returns the number of flipped bits, at most t.
                return lAux[q];
            }
        }
        throw new RuntimeException("Uncorrectable errors found.");
    }

}
