/*
 * An interface with three array getters, one for each kind of statement; implementations choose
 * the SQL itself.
 */
package unnamed;

/**
 * The SQL that ChannelDatabaseHelper.onCreate runs: tables first, then indexes, then the rest.
 * A null array means no statements of that kind.
 */
public interface SchemaSource {

    String[] getTableSql();

    String[] getIndexSql();

    String[] getExtraSql();
}
