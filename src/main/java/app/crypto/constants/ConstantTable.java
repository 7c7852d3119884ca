/*
 * Supplies a fixed set of 32-bit int values to the rest of the program through two layers of
 * static accessors. The values live in private static final fields that the static initializer
 * assigns once, when the JVM initializes the class, and the first call to any accessor triggers
 * that initialization. Numeric getters, named after the literal they return, each read one field.
 * The descriptive accessors at the end forward to those numeric getters, so callers ask for a
 * value by role while the table itself is keyed by value. No method takes arguments or changes
 * state, so calls may come in any order and from any thread.
 */
package app.crypto.constants;

/**
 * Holds fixed int values that are exposed through static getters.
 */
public final class ConstantTable
{
	/**
	 * The fields are declared without initializers and assigned in the static block below. Java
	 * treats a final field as a constant variable only when a constant expression initializes it
	 * in its declaration, so none of these qualifies. Other classes therefore read each value at
	 * run time through a getter instead of folding it into their own code, and an edited literal
	 * takes effect without recompiling callers. Each field name spells its literal, with MINUS_
	 * for the sign: VALUE_MINUS_1818273575 holds -1818273575. A changed value needs a matching
	 * rename here and in its getter, or the name will state the wrong number.
	 */
	private static final int VALUE_MINUS_1818273575;
	private static final int VALUE_1289412621;
	private static final int VALUE_MINUS_1534334868;
	private static final int VALUE_MINUS_2095335470;
	private static final int VALUE_MINUS_1523918847;
	private static final int VALUE_463802442;
	private static final int VALUE_MINUS_1688784521;
	private static final int VALUE_622276931;
	/**
	 * VALUE_1491887489 and VALUE_1491900881, declared further down, differ only by 13392 and are
	 * read by different accessors. Their names look almost alike, so check the digits when wiring
	 * a caller to either one.
	 */
	private static final int VALUE_1491887489;
	private static final int VALUE_723992297;
	private static final int VALUE_MINUS_1189406154;
	/**
	 * VALUE_1261870922 differs from VALUE_1261868588, two declarations below it in this list, by
	 * only 2334. The first feeds getSocketKeyA and the second feeds getObjectKey.
	 */
	private static final int VALUE_1261870922;
	private static final int VALUE_739790698;
	private static final int VALUE_MINUS_1443728821;
	private static final int VALUE_MINUS_802327860;
	private static final int VALUE_1676002019;
	private static final int VALUE_MINUS_1672464203;
	private static final int VALUE_MINUS_757055280;
	private static final int VALUE_37062874;
	private static final int VALUE_198248403;
	private static final int VALUE_1261868588;
	private static final int VALUE_488765800;
	private static final int VALUE_825263396;
	private static final int VALUE_MINUS_1517499032;
	private static final int VALUE_341940873;
	/**
	 * At -2140587542 this is the most negative value in the table. It still fits in an int,
	 * sitting 6,896,106 above Integer.MIN_VALUE (-2147483648).
	 */
	private static final int VALUE_MINUS_2140587542;
	private static final int VALUE_2037572232;
	private static final int VALUE_328178254;
	private static final int VALUE_MINUS_1449947743;
	private static final int VALUE_110059961;
	private static final int VALUE_2117829257;
	private static final int VALUE_2027525594;
	private static final int VALUE_MINUS_906988573;
	private static final int VALUE_1257518572;
	private static final int VALUE_MINUS_1571019401;
	private static final int VALUE_MINUS_1011633483;
	private static final int VALUE_MINUS_2123401767;
	private static final int VALUE_1821091486;
	private static final int VALUE_1506376945;
	private static final int VALUE_MINUS_1497077224;
	private static final int VALUE_MINUS_1080674144;
	private static final int VALUE_1064728163;
	private static final int VALUE_1258035001;
	private static final int VALUE_MINUS_1917106757;
	private static final int VALUE_1491900881;
	private static final int VALUE_987551419;
	private static final int VALUE_1473215761;
	private static final int VALUE_MINUS_2130733272;
	private static final int VALUE_MINUS_738636884;
	private static final int VALUE_MINUS_284283813;
	private static final int VALUE_689303822;
	private static final int VALUE_530358617;
	private static final int VALUE_MINUS_1732872985;
	private static final int VALUE_MINUS_932195632;
	private static final int VALUE_MINUS_1646915706;
	private static final int VALUE_MINUS_742720997;
	private static final int VALUE_MINUS_1607579123;
	private static final int VALUE_MINUS_993276501;
	/**
	 * At 2137214197 this is the largest value in the table, 10,269,450 below Integer.MAX_VALUE
	 * (2147483647). A replacement above that bound would not compile as an int literal.
	 */
	private static final int VALUE_2137214197;
	private static final int VALUE_MINUS_152934908;
	private static final int VALUE_MINUS_1537191313;
	private static final int VALUE_854844523;
	private static final int VALUE_MINUS_941408972;
	private static final int VALUE_803051488;
	private static final int VALUE_2136061191;
	private static final int VALUE_1239912941;
	private static final int VALUE_MINUS_313801246;
	private static final int VALUE_1842694135;
	private static final int VALUE_1850544861;
	private static final int VALUE_MINUS_990221940;
	private static final int VALUE_MINUS_1430859710;
	private static final int VALUE_1010321347;
	private static final int VALUE_MINUS_336950203;
	private static final int VALUE_MINUS_12654188;
	private static final int VALUE_1403356676;
	private static final int VALUE_1525857386;
	private static final int VALUE_1805996568;
	private static final int VALUE_204110993;
	private static final int VALUE_1526059289;
	private static final int VALUE_899427823;
	private static final int VALUE_147399925;
	private static final int VALUE_MINUS_2117741399;
	private static final int VALUE_1114112183;
	private static final int VALUE_2007668789;
	private static final int VALUE_553853210;
	private static final int VALUE_1717111112;
	private static final int VALUE_1996623817;
	private static final int VALUE_631170416;
	private static final int VALUE_MINUS_1671702967;
	private static final int VALUE_1857814739;
	private static final int VALUE_MINUS_312512712;
	private static final int VALUE_1397925239;
	private static final int VALUE_237258230;
	private static final int VALUE_876486520;
	private static final int VALUE_1170186493;
	private static final int VALUE_MINUS_19457440;
	private static final int VALUE_MINUS_100816960;
	private static final int VALUE_MINUS_565824537;
	private static final int VALUE_512616946;
	private static final int VALUE_1138899342;
	private static final int VALUE_MINUS_2001646361;
	/**
	 * VALUE_1690853524 and VALUE_1690843912, declared near the end, differ by 9612. The first
	 * reaches callers through getIntKeyK and the second through getTokenName.
	 */
	private static final int VALUE_1690853524;
	private static final int VALUE_795720563;
	private static final int VALUE_MINUS_522823528;
	private static final int VALUE_MINUS_1341488159;
	private static final int VALUE_876166744;
	private static final int VALUE_1118373934;
	private static final int VALUE_2072525344;
	private static final int VALUE_1539698569;
	private static final int VALUE_1661806451;
	private static final int VALUE_1182101694;
	private static final int VALUE_987173487;
	private static final int VALUE_761948920;
	private static final int VALUE_303772036;
	/**
	 * VALUE_1403336225 differs by 20451 from VALUE_1403356676, declared earlier. Callers get this
	 * one through getSessionKeyN and the other through getBundleKeyG.
	 */
	private static final int VALUE_1403336225;
	private static final int VALUE_1006413121;
	private static final int VALUE_MINUS_125558633;
	private static final int VALUE_77136157;
	private static final int VALUE_MINUS_488302754;
	private static final int VALUE_MINUS_1141155886;
	private static final int VALUE_1690843912;
	private static final int VALUE_MINUS_1343362267;
	private static final int VALUE_MINUS_749605057;
	private static final int VALUE_MINUS_1219157370;
	private static final int VALUE_MINUS_1669014096;
	private static final int VALUE_2060514853;
	private static final int VALUE_MINUS_1006576246;
	private static final int VALUE_MINUS_1668771924;
	private static final int VALUE_1685652796;
	private static final int VALUE_211320365;
	private static final int VALUE_MINUS_1666234305;
	private static final int VALUE_1036624895;
	private static final int VALUE_1360255175;
	private static final int VALUE_MINUS_1678578075;
	private static final int VALUE_MINUS_62245722;
	private static final int VALUE_1744319340;
	private static final int VALUE_603776871;
	private static final int VALUE_MINUS_2000014220;
	private static final int VALUE_1059339514;
	private static final int VALUE_409137623;
	private static final int VALUE_164665570;
	private static final int VALUE_1067603812;
	private static final int VALUE_MINUS_1868508660;
	private static final int VALUE_MINUS_236053551;
	private static final int VALUE_1428840903;
	private static final int VALUE_1537206606;
	private static final int VALUE_809560225;
	private static final int VALUE_MINUS_1237452781;
	private static final int VALUE_251007741;
	private static final int VALUE_MINUS_1396697181;
	private static final int VALUE_MINUS_613394812;
	private static final int VALUE_MINUS_412942192;
	private static final int VALUE_1132278794;
	private static final int VALUE_MINUS_589234188;
	private static final int VALUE_MINUS_1568199353;
	private static final int VALUE_1592454881;
	/**
	 * This is the last field declaration. Any field added after it must also get exactly one
	 * assignment in the static block, or the class stops compiling.
	 */
	private static final int VALUE_463302846;

	/**
	 * The JVM runs this block once, during class initialization, and makes other threads wait
	 * until it completes. No getter can therefore see a field before it is assigned. Java requires
	 * every blank static final field to be definitely assigned exactly once here, so dropping a
	 * line or assigning a field twice is a compile error. No assignment reads another field, so
	 * their order carries no meaning. The block follows declaration order, not the order of the
	 * getters.
	 */
	static
	{
		// Each assignment stores a plain int literal, negated where it carries a minus sign, with
		// no cast or arithmetic. The stored value is exactly the number written, so -1818273575
		// here is what valueMinus1818273575 and getRetryKeyD later return.
		VALUE_MINUS_1818273575 = -1818273575;
		VALUE_1289412621 = 1289412621;
		VALUE_MINUS_1534334868 = -1534334868;
		VALUE_MINUS_2095335470 = -2095335470;
		VALUE_MINUS_1523918847 = -1523918847;
		VALUE_463802442 = 463802442;
		VALUE_MINUS_1688784521 = -1688784521;
		VALUE_622276931 = 622276931;
		VALUE_1491887489 = 1491887489;
		VALUE_723992297 = 723992297;
		VALUE_MINUS_1189406154 = -1189406154;
		VALUE_1261870922 = 1261870922;
		VALUE_739790698 = 739790698;
		VALUE_MINUS_1443728821 = -1443728821;
		VALUE_MINUS_802327860 = -802327860;
		VALUE_1676002019 = 1676002019;
		VALUE_MINUS_1672464203 = -1672464203;
		VALUE_MINUS_757055280 = -757055280;
		VALUE_37062874 = 37062874;
		VALUE_198248403 = 198248403;
		VALUE_1261868588 = 1261868588;
		VALUE_488765800 = 488765800;
		VALUE_825263396 = 825263396;
		VALUE_MINUS_1517499032 = -1517499032;
		VALUE_341940873 = 341940873;
		// The literal 2140587542 is itself within int range, so negating it is an ordinary
		// constant expression. A value such as -2147483648, by contrast, would compile only
		// because unary minus is applied directly to that literal.
		VALUE_MINUS_2140587542 = -2140587542;
		VALUE_2037572232 = 2037572232;
		VALUE_328178254 = 328178254;
		VALUE_MINUS_1449947743 = -1449947743;
		VALUE_110059961 = 110059961;
		VALUE_2117829257 = 2117829257;
		VALUE_2027525594 = 2027525594;
		VALUE_MINUS_906988573 = -906988573;
		VALUE_1257518572 = 1257518572;
		VALUE_MINUS_1571019401 = -1571019401;
		VALUE_MINUS_1011633483 = -1011633483;
		VALUE_MINUS_2123401767 = -2123401767;
		VALUE_1821091486 = 1821091486;
		VALUE_1506376945 = 1506376945;
		VALUE_MINUS_1497077224 = -1497077224;
		VALUE_MINUS_1080674144 = -1080674144;
		VALUE_1064728163 = 1064728163;
		VALUE_1258035001 = 1258035001;
		VALUE_MINUS_1917106757 = -1917106757;
		VALUE_1491900881 = 1491900881;
		VALUE_987551419 = 987551419;
		VALUE_1473215761 = 1473215761;
		VALUE_MINUS_2130733272 = -2130733272;
		VALUE_MINUS_738636884 = -738636884;
		VALUE_MINUS_284283813 = -284283813;
		VALUE_689303822 = 689303822;
		VALUE_530358617 = 530358617;
		VALUE_MINUS_1732872985 = -1732872985;
		VALUE_MINUS_932195632 = -932195632;
		VALUE_MINUS_1646915706 = -1646915706;
		VALUE_MINUS_742720997 = -742720997;
		VALUE_MINUS_1607579123 = -1607579123;
		VALUE_MINUS_993276501 = -993276501;
		// Both bounds of the table sit close to the int limits, here 2137214197 and -2140587542.
		// Widening a value by even about ten million in either direction would push it out of the
		// int type.
		VALUE_2137214197 = 2137214197;
		VALUE_MINUS_152934908 = -152934908;
		VALUE_MINUS_1537191313 = -1537191313;
		VALUE_854844523 = 854844523;
		VALUE_MINUS_941408972 = -941408972;
		VALUE_803051488 = 803051488;
		VALUE_2136061191 = 2136061191;
		VALUE_1239912941 = 1239912941;
		VALUE_MINUS_313801246 = -313801246;
		VALUE_1842694135 = 1842694135;
		VALUE_1850544861 = 1850544861;
		VALUE_MINUS_990221940 = -990221940;
		VALUE_MINUS_1430859710 = -1430859710;
		VALUE_1010321347 = 1010321347;
		VALUE_MINUS_336950203 = -336950203;
		VALUE_MINUS_12654188 = -12654188;
		VALUE_1403356676 = 1403356676;
		VALUE_1525857386 = 1525857386;
		VALUE_1805996568 = 1805996568;
		VALUE_204110993 = 204110993;
		VALUE_1526059289 = 1526059289;
		VALUE_899427823 = 899427823;
		VALUE_147399925 = 147399925;
		VALUE_MINUS_2117741399 = -2117741399;
		VALUE_1114112183 = 1114112183;
		VALUE_2007668789 = 2007668789;
		VALUE_553853210 = 553853210;
		VALUE_1717111112 = 1717111112;
		VALUE_1996623817 = 1996623817;
		VALUE_631170416 = 631170416;
		VALUE_MINUS_1671702967 = -1671702967;
		VALUE_1857814739 = 1857814739;
		VALUE_MINUS_312512712 = -312512712;
		VALUE_1397925239 = 1397925239;
		VALUE_237258230 = 237258230;
		VALUE_876486520 = 876486520;
		VALUE_1170186493 = 1170186493;
		VALUE_MINUS_19457440 = -19457440;
		VALUE_MINUS_100816960 = -100816960;
		VALUE_MINUS_565824537 = -565824537;
		VALUE_512616946 = 512616946;
		VALUE_1138899342 = 1138899342;
		VALUE_MINUS_2001646361 = -2001646361;
		VALUE_1690853524 = 1690853524;
		VALUE_795720563 = 795720563;
		VALUE_MINUS_522823528 = -522823528;
		VALUE_MINUS_1341488159 = -1341488159;
		VALUE_876166744 = 876166744;
		VALUE_1118373934 = 1118373934;
		VALUE_2072525344 = 2072525344;
		VALUE_1539698569 = 1539698569;
		VALUE_1661806451 = 1661806451;
		VALUE_1182101694 = 1182101694;
		VALUE_987173487 = 987173487;
		VALUE_761948920 = 761948920;
		VALUE_303772036 = 303772036;
		VALUE_1403336225 = 1403336225;
		VALUE_1006413121 = 1006413121;
		VALUE_MINUS_125558633 = -125558633;
		VALUE_77136157 = 77136157;
		VALUE_MINUS_488302754 = -488302754;
		VALUE_MINUS_1141155886 = -1141155886;
		VALUE_1690843912 = 1690843912;
		VALUE_MINUS_1343362267 = -1343362267;
		VALUE_MINUS_749605057 = -749605057;
		VALUE_MINUS_1219157370 = -1219157370;
		VALUE_MINUS_1669014096 = -1669014096;
		VALUE_2060514853 = 2060514853;
		VALUE_MINUS_1006576246 = -1006576246;
		VALUE_MINUS_1668771924 = -1668771924;
		VALUE_1685652796 = 1685652796;
		VALUE_211320365 = 211320365;
		VALUE_MINUS_1666234305 = -1666234305;
		VALUE_1036624895 = 1036624895;
		VALUE_1360255175 = 1360255175;
		VALUE_MINUS_1678578075 = -1678578075;
		VALUE_MINUS_62245722 = -62245722;
		VALUE_1744319340 = 1744319340;
		VALUE_603776871 = 603776871;
		VALUE_MINUS_2000014220 = -2000014220;
		VALUE_1059339514 = 1059339514;
		VALUE_409137623 = 409137623;
		VALUE_164665570 = 164665570;
		VALUE_1067603812 = 1067603812;
		VALUE_MINUS_1868508660 = -1868508660;
		VALUE_MINUS_236053551 = -236053551;
		VALUE_1428840903 = 1428840903;
		VALUE_1537206606 = 1537206606;
		VALUE_809560225 = 809560225;
		VALUE_MINUS_1237452781 = -1237452781;
		VALUE_251007741 = 251007741;
		VALUE_MINUS_1396697181 = -1396697181;
		VALUE_MINUS_613394812 = -613394812;
		VALUE_MINUS_412942192 = -412942192;
		VALUE_1132278794 = 1132278794;
		VALUE_MINUS_589234188 = -589234188;
		VALUE_MINUS_1568199353 = -1568199353;
		VALUE_1592454881 = 1592454881;
		// This is the final assignment. Once the block returns, class initialization is complete
		// and the values cannot change for the life of the class.
		VALUE_463302846 = 463302846;
	}

	/**
	 * Each numeric getter returns the field whose name carries the same digits: value899427823
	 * returns 899427823, and getStringKeyF hands that on. A getter only reads a static final
	 * field, so it returns the same result on every call. The first call into the class from
	 * anywhere may be the one that runs the static block. The getters are listed in a different
	 * order from the fields, and the named accessors at the bottom follow this getter order.
	 */
	public static final int value899427823()
	{
		return VALUE_899427823;
	}

	public static final int value1403356676()
	{
		return VALUE_1403356676;
	}

	public static final int value77136157()
	{
		return VALUE_77136157;
	}

	public static final int value1473215761()
	{
		return VALUE_1473215761;
	}

	public static final int valueMinus1219157370()
	{
		return VALUE_MINUS_1219157370;
	}

	public static final int value1690853524()
	{
		return VALUE_1690853524;
	}

	public static final int value1821091486()
	{
		return VALUE_1821091486;
	}

	public static final int valueMinus125558633()
	{
		return VALUE_MINUS_125558633;
	}

	public static final int value2027525594()
	{
		return VALUE_2027525594;
	}

	public static final int value204110993()
	{
		return VALUE_204110993;
	}

	public static final int value303772036()
	{
		return VALUE_303772036;
	}

	public static final int valueMinus1080674144()
	{
		return VALUE_MINUS_1080674144;
	}

	public static final int valueMinus932195632()
	{
		return VALUE_MINUS_932195632;
	}

	public static final int value1182101694()
	{
		return VALUE_1182101694;
	}

	public static final int valueMinus1571019401()
	{
		return VALUE_MINUS_1571019401;
	}

	public static final int valueMinus742720997()
	{
		return VALUE_MINUS_742720997;
	}

	public static final int value1744319340()
	{
		return VALUE_1744319340;
	}

	/**
	 * Method names spell a negative value as Minus, because a minus sign cannot appear in a Java
	 * identifier. valueMinus2140587542 returns -2140587542, which getBufferKeyC passes to its
	 * callers.
	 */
	public static final int valueMinus2140587542()
	{
		return VALUE_MINUS_2140587542;
	}

	public static final int valueMinus993276501()
	{
		return VALUE_MINUS_993276501;
	}

	public static final int valueMinus757055280()
	{
		return VALUE_MINUS_757055280;
	}

	public static final int valueMinus1449947743()
	{
		return VALUE_MINUS_1449947743;
	}

	public static final int valueMinus2095335470()
	{
		return VALUE_MINUS_2095335470;
	}

	/**
	 * value1261868588 feeds getObjectKey, while value1261870922, further down, feeds
	 * getSocketKeyA. The two results differ by 2334. Calling the wrong getter still yields a
	 * plausible int, and the compiler cannot catch the mix-up.
	 */
	public static final int value1261868588()
	{
		return VALUE_1261868588;
	}

	public static final int valueMinus1917106757()
	{
		return VALUE_MINUS_1917106757;
	}

	public static final int value723992297()
	{
		return VALUE_723992297;
	}

	public static final int valueMinus1517499032()
	{
		return VALUE_MINUS_1517499032;
	}

	public static final int valueMinus1818273575()
	{
		return VALUE_MINUS_1818273575;
	}

	public static final int valueMinus1688784521()
	{
		return VALUE_MINUS_1688784521;
	}

	public static final int value2037572232()
	{
		return VALUE_2037572232;
	}

	public static final int value1537206606()
	{
		return VALUE_1537206606;
	}

	public static final int value739790698()
	{
		return VALUE_739790698;
	}

	public static final int valueMinus589234188()
	{
		return VALUE_MINUS_589234188;
	}

	public static final int valueMinus1568199353()
	{
		return VALUE_MINUS_1568199353;
	}

	public static final int valueMinus1497077224()
	{
		return VALUE_MINUS_1497077224;
	}

	public static final int valueMinus1237452781()
	{
		return VALUE_MINUS_1237452781;
	}

	public static final int value603776871()
	{
		return VALUE_603776871;
	}

	public static final int valueMinus1646915706()
	{
		return VALUE_MINUS_1646915706;
	}

	public static final int valueMinus613394812()
	{
		return VALUE_MINUS_613394812;
	}

	public static final int valueMinus412942192()
	{
		return VALUE_MINUS_412942192;
	}

	public static final int value530358617()
	{
		return VALUE_530358617;
	}

	public static final int valueMinus906988573()
	{
		return VALUE_MINUS_906988573;
	}

	public static final int value409137623()
	{
		return VALUE_409137623;
	}

	public static final int valueMinus738636884()
	{
		return VALUE_MINUS_738636884;
	}

	public static final int value110059961()
	{
		return VALUE_110059961;
	}

	public static final int value251007741()
	{
		return VALUE_251007741;
	}

	/**
	 * value2137214197 returns the largest number in the table and is reached through getAuthKeyB.
	 */
	public static final int value2137214197()
	{
		return VALUE_2137214197;
	}

	public static final int value1261870922()
	{
		return VALUE_1261870922;
	}

	public static final int valueMinus1868508660()
	{
		return VALUE_MINUS_1868508660;
	}

	public static final int valueMinus1607579123()
	{
		return VALUE_MINUS_1607579123;
	}

	public static final int value463302846()
	{
		return VALUE_463302846;
	}

	public static final int valueMinus488302754()
	{
		return VALUE_MINUS_488302754;
	}

	public static final int value328178254()
	{
		return VALUE_328178254;
	}

	public static final int value1506376945()
	{
		return VALUE_1506376945;
	}

	public static final int valueMinus1343362267()
	{
		return VALUE_MINUS_1343362267;
	}

	public static final int value1257518572()
	{
		return VALUE_1257518572;
	}

	public static final int valueMinus1534334868()
	{
		return VALUE_MINUS_1534334868;
	}

	public static final int valueMinus1678578075()
	{
		return VALUE_MINUS_1678578075;
	}

	public static final int value2117829257()
	{
		return VALUE_2117829257;
	}

	public static final int value689303822()
	{
		return VALUE_689303822;
	}

	public static final int valueMinus1669014096()
	{
		return VALUE_MINUS_1669014096;
	}

	public static final int value987551419()
	{
		return VALUE_987551419;
	}

	public static final int valueMinus2130733272()
	{
		return VALUE_MINUS_2130733272;
	}

	public static final int valueMinus1668771924()
	{
		return VALUE_MINUS_1668771924;
	}

	public static final int value37062874()
	{
		return VALUE_37062874;
	}

	public static final int value1064728163()
	{
		return VALUE_1064728163;
	}

	public static final int valueMinus1666234305()
	{
		return VALUE_MINUS_1666234305;
	}

	public static final int value488765800()
	{
		return VALUE_488765800;
	}

	public static final int value1067603812()
	{
		return VALUE_1067603812;
	}

	public static final int value164665570()
	{
		return VALUE_164665570;
	}

	public static final int value1676002019()
	{
		return VALUE_1676002019;
	}

	public static final int value1059339514()
	{
		return VALUE_1059339514;
	}

	public static final int valueMinus236053551()
	{
		return VALUE_MINUS_236053551;
	}

	public static final int valueMinus2123401767()
	{
		return VALUE_MINUS_2123401767;
	}

	public static final int valueMinus1011633483()
	{
		return VALUE_MINUS_1011633483;
	}

	public static final int value1239912941()
	{
		return VALUE_1239912941;
	}

	public static final int value809560225()
	{
		return VALUE_809560225;
	}

	public static final int value341940873()
	{
		return VALUE_341940873;
	}

	/**
	 * value1491887489 feeds getMixedKeyB, while value1491900881, a few getters down, feeds
	 * getMixedKeyF. The results differ by 13392, so a swap between the two is easy to miss on a
	 * read-through.
	 */
	public static final int value1491887489()
	{
		return VALUE_1491887489;
	}

	public static final int value1850544861()
	{
		return VALUE_1850544861;
	}

	public static final int valueMinus1523918847()
	{
		return VALUE_MINUS_1523918847;
	}

	public static final int value2136061191()
	{
		return VALUE_2136061191;
	}

	public static final int value1491900881()
	{
		return VALUE_1491900881;
	}

	public static final int value198248403()
	{
		return VALUE_198248403;
	}

	public static final int value1036624895()
	{
		return VALUE_1036624895;
	}

	public static final int value1258035001()
	{
		return VALUE_1258035001;
	}

	public static final int valueMinus802327860()
	{
		return VALUE_MINUS_802327860;
	}

	public static final int value825263396()
	{
		return VALUE_825263396;
	}

	public static final int valueMinus1396697181()
	{
		return VALUE_MINUS_1396697181;
	}

	public static final int value854844523()
	{
		return VALUE_854844523;
	}

	public static final int value1428840903()
	{
		return VALUE_1428840903;
	}

	public static final int valueMinus1006576246()
	{
		return VALUE_MINUS_1006576246;
	}

	public static final int value622276931()
	{
		return VALUE_622276931;
	}

	public static final int valueMinus152934908()
	{
		return VALUE_MINUS_152934908;
	}

	public static final int value463802442()
	{
		return VALUE_463802442;
	}

	public static final int value211320365()
	{
		return VALUE_211320365;
	}

	public static final int valueMinus1672464203()
	{
		return VALUE_MINUS_1672464203;
	}

	public static final int valueMinus941408972()
	{
		return VALUE_MINUS_941408972;
	}

	public static final int value1360255175()
	{
		return VALUE_1360255175;
	}

	public static final int valueMinus1443728821()
	{
		return VALUE_MINUS_1443728821;
	}

	public static final int value1661806451()
	{
		return VALUE_1661806451;
	}

	public static final int valueMinus1732872985()
	{
		return VALUE_MINUS_1732872985;
	}

	public static final int valueMinus1189406154()
	{
		return VALUE_MINUS_1189406154;
	}

	public static final int value761948920()
	{
		return VALUE_761948920;
	}

	public static final int valueMinus284283813()
	{
		return VALUE_MINUS_284283813;
	}

	public static final int value1132278794()
	{
		return VALUE_1132278794;
	}

	public static final int value1996623817()
	{
		return VALUE_1996623817;
	}

	public static final int valueMinus990221940()
	{
		return VALUE_MINUS_990221940;
	}

	public static final int valueMinus62245722()
	{
		return VALUE_MINUS_62245722;
	}

	public static final int value512616946()
	{
		return VALUE_512616946;
	}

	public static final int valueMinus336950203()
	{
		return VALUE_MINUS_336950203;
	}

	public static final int value1592454881()
	{
		return VALUE_1592454881;
	}

	public static final int value1170186493()
	{
		return VALUE_1170186493;
	}

	public static final int valueMinus313801246()
	{
		return VALUE_MINUS_313801246;
	}

	/**
	 * value1289412621 is the source for getStorageBundleKeyF. Like every getter here it reads one
	 * field and performs no arithmetic, so the returned int is the field's literal unchanged.
	 */
	public static final int value1289412621()
	{
		return VALUE_1289412621;
	}

	public static final int value795720563()
	{
		return VALUE_795720563;
	}

	public static final int valueMinus1537191313()
	{
		return VALUE_MINUS_1537191313;
	}

	public static final int valueMinus2000014220()
	{
		return VALUE_MINUS_2000014220;
	}

	public static final int valueMinus312512712()
	{
		return VALUE_MINUS_312512712;
	}

	public static final int value803051488()
	{
		return VALUE_803051488;
	}

	public static final int value1006413121()
	{
		return VALUE_1006413121;
	}

	public static final int value147399925()
	{
		return VALUE_147399925;
	}

	public static final int valueMinus12654188()
	{
		return VALUE_MINUS_12654188;
	}

	public static final int value1397925239()
	{
		return VALUE_1397925239;
	}

	public static final int value1525857386()
	{
		return VALUE_1525857386;
	}

	public static final int value1842694135()
	{
		return VALUE_1842694135;
	}

	public static final int value631170416()
	{
		return VALUE_631170416;
	}

	public static final int value1114112183()
	{
		return VALUE_1114112183;
	}

	public static final int value2072525344()
	{
		return VALUE_2072525344;
	}

	public static final int valueMinus522823528()
	{
		return VALUE_MINUS_522823528;
	}

	public static final int value1526059289()
	{
		return VALUE_1526059289;
	}

	public static final int valueMinus1671702967()
	{
		return VALUE_MINUS_1671702967;
	}

	public static final int valueMinus19457440()
	{
		return VALUE_MINUS_19457440;
	}

	public static final int value1857814739()
	{
		return VALUE_1857814739;
	}

	public static final int valueMinus1430859710()
	{
		return VALUE_MINUS_1430859710;
	}

	public static final int value1118373934()
	{
		return VALUE_1118373934;
	}

	public static final int valueMinus565824537()
	{
		return VALUE_MINUS_565824537;
	}

	public static final int value553853210()
	{
		return VALUE_553853210;
	}

	/**
	 * value2007668789 passes 2007668789 to getProfileKeyB. A new numeric getter belongs at the
	 * position matching its named accessor, so the two lists stay aligned.
	 */
	public static final int value2007668789()
	{
		return VALUE_2007668789;
	}

	public static final int value987173487()
	{
		return VALUE_987173487;
	}

	public static final int value1805996568()
	{
		return VALUE_1805996568;
	}

	public static final int value1138899342()
	{
		return VALUE_1138899342;
	}

	public static final int value876166744()
	{
		return VALUE_876166744;
	}

	public static final int valueMinus2117741399()
	{
		return VALUE_MINUS_2117741399;
	}

	public static final int value2060514853()
	{
		return VALUE_2060514853;
	}

	public static final int value1539698569()
	{
		return VALUE_1539698569;
	}

	public static final int valueMinus100816960()
	{
		return VALUE_MINUS_100816960;
	}

	public static final int value1685652796()
	{
		return VALUE_1685652796;
	}

	public static final int value1717111112()
	{
		return VALUE_1717111112;
	}

	public static final int valueMinus2001646361()
	{
		return VALUE_MINUS_2001646361;
	}

	public static final int valueMinus1141155886()
	{
		return VALUE_MINUS_1141155886;
	}

	public static final int value876486520()
	{
		return VALUE_876486520;
	}

	public static final int valueMinus1341488159()
	{
		return VALUE_MINUS_1341488159;
	}

	public static final int valueMinus749605057()
	{
		return VALUE_MINUS_749605057;
	}

	/**
	 * value1403336225 serves getSessionKeyN, while value1403356676, the second getter in the list,
	 * serves getBundleKeyG. Their results differ by 20451.
	 */
	public static final int value1403336225()
	{
		return VALUE_1403336225;
	}

	public static final int value237258230()
	{
		return VALUE_237258230;
	}

	public static final int value1010321347()
	{
		return VALUE_1010321347;
	}

	/**
	 * This is the last numeric getter, and getTokenName is its only caller in this class. Its
	 * result, 1690843912, is 9612 below that of value1690853524, which getIntKeyK uses.
	 */
	public static final int value1690843912()
	{
		return VALUE_1690843912;
	}

	// The keys read their constants under these names.
	public static int getStringKeyF() { return value899427823(); }
	/**
	 * The named accessors are static but not final, take no arguments and add no logic. Each one
	 * returns its numeric getter's result unchanged, so getBundleKeyG() yields 1403356676. They
	 * appear in the same order as the numeric getters they call, which lets the two lists be
	 * compared entry by entry when one is edited.
	 */
	public static int getBundleKeyG() { return value1403356676(); }
	public static int getStringKeyH() { return value77136157(); }
	/**
	 * getIntKeyI returns 1473215761 by way of value1473215761. The letter suffixes only tell
	 * accessors within a group apart; no value is derived from another.
	 */
	public static int getIntKeyI() { return value1473215761(); }
	public static int getIntKeyJ() { return valueMinus1219157370(); }
	public static int getIntKeyK() { return value1690853524(); }
	public static int getStringKeyL() { return value1821091486(); }
	public static int getStringKeyM() { return valueMinus125558633(); }
	public static int getIntKeyN() { return value2027525594(); }
	public static int getBundleKeyO() { return value204110993(); }
	public static int getBundleKeyP() { return value303772036(); }
	public static int getStringKeyQ() { return valueMinus1080674144(); }
	public static int getStringKeyR() { return valueMinus932195632(); }
	public static int getStringKeyS() { return value1182101694(); }
	public static int getStringKeyT() { return valueMinus1571019401(); }
	/**
	 * The getBufferKey group runs A through E. Within a group the values follow no order:
	 * getBufferKeyA returns -742720997 and getBufferKeyB returns 1744319340.
	 */
	public static int getBufferKeyA() { return valueMinus742720997(); }
	public static int getBufferKeyB() { return value1744319340(); }
	public static int getBufferKeyC() { return valueMinus2140587542(); }
	public static int getBufferKeyD() { return valueMinus993276501(); }
	public static int getBufferKeyE() { return valueMinus757055280(); }
	public static int getCacheKeyA() { return valueMinus1449947743(); }
	public static int getCacheKeyB() { return valueMinus2095335470(); }
	/**
	 * getObjectKey returns 1261868588, a number close to but distinct from what getSocketKeyA
	 * returns.
	 */
	public static int getObjectKey() { return value1261868588(); }
	/**
	 * The getRetryKey group runs A through G. Its first accessor returns -1917106757 and its
	 * fourth, getRetryKeyD, returns -1818273575, the first field declared in the class.
	 */
	public static int getRetryKeyA() { return valueMinus1917106757(); }
	public static int getRetryKeyB() { return value723992297(); }
	public static int getRetryKeyC() { return valueMinus1517499032(); }
	public static int getRetryKeyD() { return valueMinus1818273575(); }
	public static int getRetryKeyE() { return valueMinus1688784521(); }
	public static int getRetryKeyF() { return value2037572232(); }
	public static int getRetryKeyG() { return value1537206606(); }
	public static int getHostKeyA() { return value739790698(); }
	public static int getHostKeyB() { return valueMinus589234188(); }
	/**
	 * The getLimitKey group holds five accessors, A through E. Three of them return negative
	 * values, for example getLimitKeyA returns -1568199353.
	 */
	public static int getLimitKeyA() { return valueMinus1568199353(); }
	public static int getLimitKeyB() { return valueMinus1497077224(); }
	public static int getLimitKeyC() { return valueMinus1237452781(); }
	public static int getLimitKeyD() { return value603776871(); }
	public static int getLimitKeyE() { return valueMinus1646915706(); }
	public static int getDnsKey() { return valueMinus613394812(); }
	public static int getTimeoutKeyA() { return valueMinus412942192(); }
	public static int getTimeoutKeyB() { return value530358617(); }
	public static int getChannelKeyA() { return valueMinus906988573(); }
	public static int getChannelKeyB() { return value409137623(); }
	public static int getChannelKeyC() { return valueMinus738636884(); }
	public static int getChannelKeyD() { return value110059961(); }
	public static int getAuthKeyA() { return value251007741(); }
	public static int getAuthKeyB() { return value2137214197(); }
	/**
	 * The getSocketKey run, A through Y, is the largest group at 25 accessors. Each one calls a
	 * different numeric getter; getSocketKeyA, for example, returns 1261870922.
	 */
	public static int getSocketKeyA() { return value1261870922(); }
	public static int getSocketKeyB() { return valueMinus1868508660(); }
	public static int getSocketKeyC() { return valueMinus1607579123(); }
	public static int getSocketKeyD() { return value463302846(); }
	public static int getSocketKeyE() { return valueMinus488302754(); }
	public static int getSocketKeyF() { return value328178254(); }
	public static int getSocketKeyG() { return value1506376945(); }
	public static int getSocketKeyH() { return valueMinus1343362267(); }
	public static int getSocketKeyI() { return value1257518572(); }
	public static int getSocketKeyJ() { return valueMinus1534334868(); }
	public static int getSocketKeyK() { return valueMinus1678578075(); }
	public static int getSocketKeyL() { return value2117829257(); }
	public static int getSocketKeyM() { return value689303822(); }
	public static int getSocketKeyN() { return valueMinus1669014096(); }
	public static int getSocketKeyO() { return value987551419(); }
	public static int getSocketKeyP() { return valueMinus2130733272(); }
	public static int getSocketKeyQ() { return valueMinus1668771924(); }
	public static int getSocketKeyR() { return value37062874(); }
	public static int getSocketKeyS() { return value1064728163(); }
	public static int getSocketKeyT() { return valueMinus1666234305(); }
	public static int getSocketKeyU() { return value488765800(); }
	public static int getSocketKeyV() { return value1067603812(); }
	public static int getSocketKeyW() { return value164665570(); }
	public static int getSocketKeyX() { return value1676002019(); }
	public static int getSocketKeyY() { return value1059339514(); }
	/**
	 * getIntPairKeyA and getIntPairKeyB both return negative ints, -236053551 and -2123401767.
	 */
	public static int getIntPairKeyA() { return valueMinus236053551(); }
	public static int getIntPairKeyB() { return valueMinus2123401767(); }
	public static int getStringTripleKeyA() { return valueMinus1011633483(); }
	public static int getStringTripleKeyB() { return value1239912941(); }
	public static int getStringTripleKeyC() { return value809560225(); }
	/**
	 * The getMixedKey group spans A through L, twelve accessors. getMixedKeyA returns 341940873
	 * through value341940873.
	 */
	public static int getMixedKeyA() { return value341940873(); }
	public static int getMixedKeyB() { return value1491887489(); }
	public static int getMixedKeyC() { return value1850544861(); }
	public static int getMixedKeyD() { return valueMinus1523918847(); }
	public static int getMixedKeyE() { return value2136061191(); }
	public static int getMixedKeyF() { return value1491900881(); }
	public static int getMixedKeyG() { return value198248403(); }
	public static int getMixedKeyH() { return value1036624895(); }
	public static int getMixedKeyI() { return value1258035001(); }
	public static int getMixedKeyJ() { return valueMinus802327860(); }
	public static int getMixedKeyK() { return value825263396(); }
	public static int getMixedKeyL() { return valueMinus1396697181(); }
	public static int getBundlePairKeyA() { return value854844523(); }
	public static int getBundlePairKeyB() { return value1428840903(); }
	public static int getBundlePairKeyC() { return valueMinus1006576246(); }
	/**
	 * The getExtraKey group runs A through R, eighteen accessors, each with a distinct numeric
	 * getter; getExtraKeyA returns 622276931.
	 */
	public static int getExtraKeyA() { return value622276931(); }
	public static int getExtraKeyB() { return valueMinus152934908(); }
	public static int getExtraKeyC() { return value463802442(); }
	public static int getExtraKeyD() { return value211320365(); }
	public static int getExtraKeyE() { return valueMinus1672464203(); }
	public static int getExtraKeyF() { return valueMinus941408972(); }
	public static int getExtraKeyG() { return value1360255175(); }
	public static int getExtraKeyH() { return valueMinus1443728821(); }
	public static int getExtraKeyI() { return value1661806451(); }
	public static int getExtraKeyJ() { return valueMinus1732872985(); }
	public static int getExtraKeyK() { return valueMinus1189406154(); }
	public static int getExtraKeyL() { return value761948920(); }
	public static int getExtraKeyM() { return valueMinus284283813(); }
	public static int getExtraKeyN() { return value1132278794(); }
	public static int getExtraKeyO() { return value1996623817(); }
	public static int getExtraKeyP() { return valueMinus990221940(); }
	public static int getExtraKeyQ() { return valueMinus62245722(); }
	public static int getExtraKeyR() { return value512616946(); }
	/**
	 * The getStorageBundleKey accessors cover B through H, seven in all. getStorageBundleKeyB
	 * returns -336950203.
	 */
	public static int getStorageBundleKeyB() { return valueMinus336950203(); }
	public static int getStorageBundleKeyC() { return value1592454881(); }
	public static int getStorageBundleKeyD() { return value1170186493(); }
	public static int getStorageBundleKeyE() { return valueMinus313801246(); }
	public static int getStorageBundleKeyF() { return value1289412621(); }
	public static int getStorageBundleKeyG() { return value795720563(); }
	public static int getStorageBundleKeyH() { return valueMinus1537191313(); }
	public static int getBooleanKeyA() { return valueMinus2000014220(); }
	public static int getBooleanKeyB() { return valueMinus312512712(); }
	/**
	 * getBundleKeyA and getBundleKeyExtra read different fields from the getBundleKey accessors
	 * near the top and the _2-suffixed ones below, so similar names do not imply related values.
	 */
	public static int getBundleKeyA() { return value803051488(); }
	public static int getBundleKeyExtra() { return value1006413121(); }
	public static int getStringKey() { return value147399925(); }
	public static int getBundleKeyB_2() { return valueMinus12654188(); }
	public static int getStringArrayKeyA() { return value1397925239(); }
	public static int getStringArrayKeyB() { return value1525857386(); }
	public static int getStringArrayKeyC() { return value1842694135(); }
	public static int getBundleKeyC_2() { return value631170416(); }
	public static int getBundleKeyD_2() { return value1114112183(); }
	public static int getIntKey() { return value2072525344(); }
	/**
	 * getLongKey returns an int like every other accessor here, -522823528, so a caller that needs
	 * a long must widen it.
	 */
	public static int getLongKey() { return valueMinus522823528(); }
	public static int getListKeyA() { return value1526059289(); }
	public static int getListKeyB() { return valueMinus1671702967(); }
	public static int getListKeyC() { return valueMinus19457440(); }
	public static int getListKeyD() { return value1857814739(); }
	public static int getMetricKeyA() { return valueMinus1430859710(); }
	public static int getMetricKeyB() { return value1118373934(); }
	public static int getMetricKeyC() { return valueMinus565824537(); }
	public static int getProfileKeyA() { return value553853210(); }
	public static int getProfileKeyB() { return value2007668789(); }
	public static int getProfileKeyC() { return value987173487(); }
	public static int getProfileKeyD() { return value1805996568(); }
	/**
	 * The getSessionKey group runs A through N, fourteen accessors. getSessionKeyA returns
	 * 1138899342.
	 */
	public static int getSessionKeyA() { return value1138899342(); }
	public static int getSessionKeyB() { return value876166744(); }
	public static int getSessionKeyC() { return valueMinus2117741399(); }
	public static int getSessionKeyD() { return value2060514853(); }
	public static int getSessionKeyE() { return value1539698569(); }
	public static int getSessionKeyF() { return valueMinus100816960(); }
	public static int getSessionKeyG() { return value1685652796(); }
	public static int getSessionKeyH() { return value1717111112(); }
	public static int getSessionKeyI() { return valueMinus2001646361(); }
	public static int getSessionKeyJ() { return valueMinus1141155886(); }
	public static int getSessionKeyK() { return value876486520(); }
	public static int getSessionKeyL() { return valueMinus1341488159(); }
	public static int getSessionKeyM() { return valueMinus749605057(); }
	public static int getSessionKeyN() { return value1403336225(); }
	/**
	 * The three getToken accessors end the list. getTokenString returns 237258230 and getTokenInt
	 * returns 1010321347.
	 */
	public static int getTokenString() { return value237258230(); }
	public static int getTokenInt() { return value1010321347(); }
	/**
	 * getTokenName returns 1690843912 via the last numeric getter, which closes the one-for-one
	 * pairing between the two lists.
	 */
	public static int getTokenName() { return value1690843912(); }
}
