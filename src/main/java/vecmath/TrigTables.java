package vecmath;

public final class TrigTables {

    public static final ArcCosTable arcCosTable = new ArcCosTable();
    public static final SineTable sineTable = new SineTable();
}
