/*
 * Supplies the SQL that ChannelDatabaseHelper runs: one CREATE TABLE for TB_CHANNEL, one unique
 * index on _id, no extra statements, and an ALTER TABLE that adds c_mode.
 */
package unnamed;

public class ChannelSchema implements SchemaSource {


    /* Channel List */
    private final String createTableSql =
            "CREATE TABLE TB_CHANNEL (" +
                    " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "c_ip TEXT NOT NULL, " +
                    "c_vport TEXT NOT NULL, " +
                    "c_aport TEXT NOT NULL, " +
                    "c_name TEXT, " +
                    "c_snapshotpath TEXT, " +
                    "c_mode INTEGER" +
                    ");";

    private final String createIndexSql =
            "CREATE UNIQUE INDEX TB_CHANNEL _pk " +
                    "ON TB_CHANNEL (_id " +
                    ");";

    /**
     * Public because onUpgrade reads it directly. It runs only on databases created at version 1,
     * since the create statement already has c_mode.
     */
    public final String upgradeSql = "ALTER TABLE TB_CHANNEL ADD COLUMN c_mode INTEGER;";

    public ChannelSchema() {

    }

    @Override
    public String[] getTableSql() {
        return new String[]{createTableSql};
    }

    @Override
    public String[] getIndexSql() {
        return new String[]{createIndexSql};
    }

    @Override
    public String[] getExtraSql() {
        // onCreate skips a null array, so no extra statements run.
        return null;
    }

}
