public abstract class IndexTriple
{
    public short tileIndex;
    public short frameIndex;
    public short layerIndex;

    /**
     * -1 marks each index as unset.
     */
    public IndexTriple() {
        this.tileIndex = -1;
        this.frameIndex = -1;
        this.layerIndex = -1;
    }
}
