/*
 * Holds a mutable static count and a boolean flag that any class can reach.
 */
package cyrenor.module.do_Album.implement;

public class ConstantValue {
    public static int MAX_COUNT=0;//选择的张数
    public static boolean ISCUT = false;
}
