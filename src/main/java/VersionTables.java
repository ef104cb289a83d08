public class VersionTables {
    public static final char[][] charTables =   new char[][]{};
    public static final short[][] shortTables = new short[][]{};
}
