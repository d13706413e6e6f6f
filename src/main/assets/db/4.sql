-- 联系人来电闪光
CREATE TABLE IF NOT EXISTS t_contact_light (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    contact_name TEXT,
    phone_number TEXT,
    draw_info TEXT
);
