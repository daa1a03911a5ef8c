// Stand-in for the outside sign-in service of LoginFragment: signs in any phone number and gives
// back a user id made from it.
package standin.signin;

public class PlainSignIn {
    public static String signIn(String phone) {
        return "uid_" + phone;
    }
}
