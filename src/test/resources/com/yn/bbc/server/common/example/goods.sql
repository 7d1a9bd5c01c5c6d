CREATE TABLE goods (
    id BIGINT PRIMARY KEY,
    goods_name VARCHAR(64) NOT NULL,
    price INT
);

INSERT INTO goods (id, goods_name, price) VALUES (1, 'Red Apple', 500);
INSERT INTO goods (id, goods_name, price) VALUES (2, 'Green Apple', 300);
INSERT INTO goods (id, goods_name, price) VALUES (3, 'Banana', 200);
INSERT INTO goods (id, goods_name, price) VALUES (4, 'Orange', NULL);
INSERT INTO goods (id, goods_name, price) VALUES (5, 'Apple Pie', 800);
