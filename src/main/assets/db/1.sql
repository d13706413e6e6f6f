-- 应用闪光
CREATE TABLE IF NOT EXISTS t_app_light (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    config_id INTEGER DEFAULT 0,
    package_name TEXT,
    draw_info TEXT
);
