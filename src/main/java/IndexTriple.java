/**
 * Abstract base with three public short fields for subclasses, all starting at -1.
 */
public abstract class IndexTriple
{
    public short position;
    public short state;
    public short command;

    /**
     * -1 marks each field as unset.
     */
    public IndexTriple() {
        this.position = -1;
        this.state = -1;
        this.command = -1;
    }
}
