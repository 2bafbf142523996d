import java.text.NumberFormat;

public class Test {
	public static void main(String[] args) throws Exception {
        System.out.println(Float.parseFloat("0.05"));
        System.out.println(0.01f);
        float newVersion=Float.parseFloat("0.05")+0.01f;
        NumberFormat nf=NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        System.out.println(nf.format(newVersion));
    }
}
