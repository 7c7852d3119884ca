// Stand-in for the Telpo device SDK's CardReader2 (same back ends as CardReader).
package com.common.apiutil.reader;

public class CardReader2 extends CardReader {
}
