package io.talradex.customer.models;

/**
 * The signed-in user, kept in Constant.user_model and saved as Gson under the pref "k_user_data".
 */
public class User_Model {

    private String name;
    private String email;
    private String phone;
    private String uname;
    private String pwd;
    private String user_img;
    private double due;
    private boolean isactive;
    private double user_credits;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public double getDue() {
        return due;
    }

    public void setDue(double due) {
        this.due = due;
    }

    public void setIsactive(boolean isactive) {
        this.isactive = isactive;
    }

    public void setUser_credits(double user_credits) {
        this.user_credits = user_credits;
    }
}
