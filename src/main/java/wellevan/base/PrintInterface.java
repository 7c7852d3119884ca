package wellevan.base;

public interface PrintInterface
{
       /**
        * Only the first datalen bytes of data are printed.
        */
       int print(int nIndex, byte[] data, int datalen);

       int status(int nIndex);
}
