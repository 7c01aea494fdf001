package g;

/** ActivityResultCallback. */
public interface b_2 {
    void a(Object result);
}
