package c.d0.a.f.view;

/**
 * Holds a label with its id and type; the three overrides return these fields unchanged.
 */
public class LabelItem implements c.i.a.b.a_2 {
    public String label;
    public int id;
    public int type;

    public LabelItem(String label,int id,int type) {
        this.label = label;
        this.id =id;
        this.type = type;
    }

    @Override
    public int a() {
        return id;
    }

    @Override
    public String b() {
        return label;
    }

    @Override
    public int c() {
        return type;
    }
}
